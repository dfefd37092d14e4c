/*
 * Answers file existence and length for string paths and writes a byte array into a folder. The
 * checks require a regular file, so a directory path counts as missing.
 */
package com.calrelor.ginger.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file helpers. A null or empty path never exists.
 */
public class FileUtils {
    private static final String TAG = "Ginger.FileUtils";

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /**
     * Returns 0 for a missing file.
     */
    public static long getFileLength(String path) {
        // Because fileExists requires a regular file, a directory path also gives 0 here.
        return fileExists(path) ? new File(path).length() : 0L;
    }

    /**
     * Writes the bytes to dir/name, creating dir and replacing any earlier file.
     */
    public static boolean writeBytes(String dir, String name, byte[] bytes) {
        File folder = new File(dir);
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // constructor throws a FileNotFoundException, which is an IOException, and the catch
        // returns false.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            out.write(bytes);
            return true;
        } catch (IOException e) {
            LogUtils.warnWithThrowable(TAG, "write %s fail", e, name);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
