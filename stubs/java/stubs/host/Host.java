// Host part: sets up what Robolectric (the phone) lacks: mounted storage, the media store, media info for MediaPlayer,
// the manifest's permissions granted, and the media files of the folder -Dhost.media names copied to Music/ and Movies/.
package stubs.host;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    private Host() {
    }

    /** Called by the start and by the tests (whose @Config also lists MediaScanner in shadows). */
    public static void install(Application app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(ds ->
                new ShadowMediaPlayer.MediaInfo(durationMs(new File((String) ReflectionHelpers.getField(ds, "dataSource"))), 0));
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) Shadows.shadowOf(app).grantPermissions(permissions);
        String folder = System.getProperty("host.media");
        File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            String mime = f.isFile() ? MediaScanner.mimeType(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) : null;
            if (mime == null) continue;
            File dir = new File(Environment.getExternalStorageDirectory(),
                    mime.startsWith("video/") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC);
            dir.mkdirs();
            File copy = new File(dir, name);
            Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            MediaScanner.scan(app, copy.getPath());
        }
    }

    /** The file's duration in ms as ffprobe reads it; 0 when it can't. */
    public static int durationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    file.getPath()).redirectErrorStream(true).start();
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                line = r.readLine();
            }
            p.waitFor();
            return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
