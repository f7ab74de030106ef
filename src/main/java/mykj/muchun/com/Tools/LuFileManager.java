/*
 * Holds the image, video and thumbnail folder paths, which stay empty until LuBasicApplication
 * fills them at start, plus small file helpers: JPEG save, video detection by extension, folder
 * creation, copy, delete and taking the last path part. The save and copy helpers log IOExceptions
 * instead of throwing, so callers get no failure signal.
 */
package mykj.muchun.com.Tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders (set by LuBasicApplication at start, each ending in "/") and file helpers.
 */
public class LuFileManager {
    private static final String TAG = "LuFileManager";
    public static String IMAGE_FILE_PATH = "";
    public static String VIDEO_FILE_PATH = "";
    public static String THUMB_FILE_PATH = "";

    // 保存为 JPEG
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality is 90 of 100; try-with-resources closes the stream even when compression
            // fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LuLog.e(TAG, "saveBitmap " + path + ": " + e);
        }
    }

    public static boolean isVideo(String name) {
        // Lower-casing makes the test case-insensitive, so CLIP.MP4 counts as video.
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".avi") || lower.endsWith(".mov") || lower.endsWith(".3gp");
    }

    public static void createDirectory(String path) {
        // Creates missing parent folders too; the boolean result is not checked, so an existing
        // folder is no error.
        new File(path).mkdirs();
    }

    public static void copyFile(File src, File dst) {
        // Overwrites dst; after an IOException a partly written dst may remain.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            LuLog.e(TAG, "copyFile " + src + ": " + e);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    // "a/b/c.jpg" -> "c.jpg"
    public static String lastPathComponent(String path) {
        // Without a slash, lastIndexOf gives -1, so the whole string is returned; a trailing slash
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
