/*
 * Decodes images from files in two passes, the size first and then a down-sampled bitmap, and
 * writes bitmaps back as JPEG files. createThumbnail builds on readImageBounds, while saveBitmap
 * stands apart and reports success only as a boolean, logging any IOException.
 */
package com.calrelor.ginger.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding and saving.
 */
public class BitmapUtils {
    private static final String TAG = "Ginger.BitmapUtils";

    /**
     * Reads only the image size; outWidth and outHeight stay -1 when the file can't be decoded.
     */
    public static BitmapFactory.Options readImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated and the null bitmap returned is
        // ignored; the decode only fills outWidth, outHeight and the MIME type in options.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least
     * width x height, so a big picture is never fully decoded. Returns null when it can't be read.
     */
    public static Bitmap createThumbnail(String path, int width, int height) {
        BitmapFactory.Options bounds = readImageBounds(path);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size while one more halving still meets both minimums. Example: a
        // 4000x3000 file asked for 500x400 goes from 1 to 2 to 4, then stops because 3000/8 is
        // 375, below 400, so the bitmap is decoded at about 1000x750.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves as JPEG (quality 90), creating the parent folder.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The stream is closed in finally, so the file is released even when the constructor or
        // compress fails; an error while closing is dropped.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.warnWithThrowable(TAG, "save bitmap to %s fail", e, path);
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
