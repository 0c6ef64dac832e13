// Host part: the phone's media scanner. Shadow of MediaScannerConnection (list it in @Config(shadows=...)):
// records each scanned file, or each file of a scanned folder, in the media store, then calls back on the main looper.
package stubs.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        for (String path : paths) {
            // The row is written before scanFile returns and only the callback is posted later,
            // whereas the platform's scanFile returns at once and scans in its media service.
            Uri uri = scan(context, path);
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }

    /**
     * Records a file (or every file under a folder) and forgets rows whose files are gone. Returns the file's row,
     * for a folder the last row it recorded (the folder's collection when it holds none), null for a missing file.
     */
    static Uri scan(Context context, String path) {
        File file = new File(path);
        Uri uri = null;
        if (file.isDirectory()) {
            uri = MediaStore.Files.getContentUri("external");
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    Uri u = scan(context, f.getPath());
                    if (u != null) uri = u;
                }
            }
            String dir = path.endsWith("/") ? path : path + "/";
            forget(context, "substr(_data, 1, ?) = ?", String.valueOf(dir.length()), dir);
        } else if (file.isFile()) {
            uri = record(context, file, path);
        } else {
            forget(context, "_data = ?", path);
        }
        return uri;
    }

    private static Uri record(Context context, File file, String path) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : mimeType(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mime == null) return null;
        // Only the extensions mimeType lists get a row, in the audio or video table; images and
        // other files, which the platform's scanner records, get none here and give a null Uri.
        Uri table = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put("_data", path);
        // Title comes from the file name, album from the folder name and artist is fixed, where
        // the platform's scanner reads these from the file's own tags.
        v.put("title", name.substring(0, dot));
        v.put("album", file.getParentFile() == null ? null : file.getParentFile().getName());
        v.put("artist", "<unknown>");
        v.put("_display_name", name);
        v.put("mime_type", mime);
        v.put("duration", Host.durationMs(file));
        v.put("_size", file.length());
        v.put("date_modified", file.lastModified() / 1000);
        try (Cursor c = context.getContentResolver().query(table, new String[] {"_id"}, "_data = ?", new String[] {path}, null)) {
            if (c != null && c.moveToFirst()) {
                Uri row = ContentUris.withAppendedId(table, c.getLong(0));
                context.getContentResolver().update(row, v, null, null);
                return row;
            }
        }
        return context.getContentResolver().insert(table, v);
    }

    /** Removes the rows the selection names whose files no longer exist. */
    private static void forget(Context context, String selection, String... args) {
        for (Uri table : new Uri[] {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor c = context.getContentResolver().query(table, new String[] {"_id", "_data"}, selection, args, null)) {
                while (c != null && c.moveToNext()) {
                    if (!new File(c.getString(1)).exists()) {
                        context.getContentResolver().delete(ContentUris.withAppendedId(table, c.getLong(0)), null, null);
                    }
                }
            }
        }
    }

    static String mimeType(String ext) {
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            case "amr": return "audio/amr";
            case "wma": return "audio/x-ms-wma";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/avi";
            case "mov": return "video/quicktime";
            case "flv": return "video/x-flv";
            case "wmv": return "video/x-ms-wmv";
            default: return null;
        }
    }
}
