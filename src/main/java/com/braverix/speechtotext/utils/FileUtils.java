package com.braverix.speechtotext.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.braverix.speechtotext.ui.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage and the file operations on them. Each folder is reachable
 * as a field and through its getter; both end with "/".
 */
public class FileUtils {

    public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeechToText/";
    public static String RECORD = PATH + "Record/";
    public static String AUDIO_CUT = PATH + "AudioCut/";
    public static String AUDIO_TO_TXT = PATH + "AudioToTxt/";
    public static String VIDEO_TO_AUDIO = PATH + "VideoToAudio/";

    public static String getPATH() {
        return PATH;
    }

    public static String getRECORD() {
        return RECORD;
    }

    public static String getAUDIO_CUT() {
        return AUDIO_CUT;
    }

    public static String getAUDIO_TO_TXT() {
        return AUDIO_TO_TXT;
    }

    public static String getVIDEO_TO_AUDIO() {
        return VIDEO_TO_AUDIO;
    }

    /**
     * Creates the app's root folder; returns its path without the trailing "/".
     */
    public static String mkDir() {
        return mkDir(PATH);
    }

    /**
     * Creates the folder and its parents; returns its absolute path without the trailing "/".
     */
    public static String mkDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Creates an empty file (and its folder) if it is not there yet; returns its path.
     */
    public static String creatFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies src over dest; false when src is missing or the copy fails.
     */
    public static boolean copyFileTo(File src, File dest) {
        if (!src.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The suffix with its dot, e.g. "/a/b.mp3" gives ".mp3"; "" when the name has no dot.
     */
    public static String getFileSuffix(String path) {
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    /**
     * Has the media scanner scan the path (a file or a folder); the listener hears when it is done.
     */
    public static void scanFile(MediaScannerConnection.OnScanCompletedListener listener, String path) {
        MediaScannerConnection.scanFile(MyApplication.Companion.instance(), new String[]{path}, null, listener);
    }
}
