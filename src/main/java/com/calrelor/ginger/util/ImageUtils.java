/*
 * Connects the app to the system camera, gallery and media scanner, and turns chosen pictures into
 * bounded JPEG copies. Camera and gallery are reached through intents, and their results arrive in
 * the fragment's activity. A content Uri from the gallery becomes a file path through
 * getPathFromUri, and copyImage can then shrink that file with BitmapUtils and save it.
 * saveImageToGallery copies a file into the public Pictures folder, then broadcasts a scan so the
 * picture shows up in galleries.
 */
package com.calrelor.ginger.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calrelor.ginger.model.base.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera and gallery intents, and copying, scaling and saving pictures. The intents are started
 * from the fragment's activity, which receives the results under these request codes.
 */
public class ImageUtils {
    private static final String TAG = "Ginger.ImageUtils";

    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CAMERA_CAPTURE = 2;

    /**
     * Starts the camera writing to a new file in the image folder and returns that file.
     */
    public static File startCameraCapture(Fragment fragment) {
        File dir = new File(StoragePaths.imageDir);
        dir.mkdirs();
        // The file is named IMG_ followed by the millisecond clock. The caller keeps the returned
        // File, because that is how the photo is found once the camera returns.
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        // getActivity() must be non-null, so the fragment has to be attached when this runs.
        fragment.getActivity().startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
        return photo;
    }

    public static void pickImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setType alone would clear the gallery's URI set above
        intent.setDataAndType(intent.getData(), "image/*");
        fragment.getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * A file Uri gives its path; a content Uri the media store's data column, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the first row's data column is read. A null cursor, an empty result or a null
            // column value all end as null, and the finally closes the cursor even after the early
            // return.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "query path of %s fail", e, uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the picture to targetPath as a JPEG no larger than maxWidth x maxHeight, keeping its
     * aspect ratio; a smaller picture keeps its size.
     */
    public static boolean copyImage(String sourcePath, String targetPath, int maxWidth, int maxHeight) {
        // This bounds pass rejects a file that can't be decoded, and logs which one, before any
        // pixels are read.
        BitmapFactory.Options bounds = BitmapUtils.readImageBounds(sourcePath);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            LogUtils.warn(TAG, "copy image, can't decode %s", sourcePath);
            return false;
        }
        Bitmap bitmap = BitmapUtils.createThumbnail(sourcePath, maxWidth, maxHeight);
        if (bitmap == null) {
            return false;
        }
        // Sampling by powers of two only gets near the limit, so this final scale makes both sides
        // fit. Example: a 1000x750 thumbnail for 500x400 gives min(0.5, 0.533) = 0.5 and is scaled
        // to 500x375, while a 400x300 one gives 1 and is saved unscaled.
        float scale = Math.min(1f, Math.min(1f * maxWidth / bitmap.getWidth(), 1f * maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // Each side is kept at 1 pixel or more, so rounding a very thin picture can't ask for
            // a zero size.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return BitmapUtils.saveBitmap(bitmap, targetPath);
    }

    /**
     * Copies the file into the public pictures folder and asks the media scanner to add it.
     */
    public static boolean saveImageToGallery(Context context, File imgFile) {
        if (imgFile == null || !imgFile.isFile()) {
            return false;
        }
        File dir = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each copy gets a fresh name from the millisecond clock, so saving the same file twice
        // makes two gallery entries.
        File target = new File(dir, "ginger_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        try {
            in = new FileInputStream(imgFile);
            // A false from writeStreamToFile returns early, so the scan broadcast below goes out
            // only after a completed copy.
            if (!GeneralUtils.writeStreamToFile(in, target.getAbsolutePath())) {
                return false;
            }
        } catch (IOException e) {
            LogUtils.warnWithThrowable(TAG, "save to gallery fail", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        broadcastMediaScan(context, target.getAbsolutePath());
        return true;
    }

    public static void broadcastMediaScan(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Where a download of this URL is kept: the download folder, named by the URL's MD5.
     */
    public static String getCacheFilePath(String url) {
        // A null or empty URL hashes an empty byte array, so all such URLs share one path. The hex
        // digest is appended to downloadDir with no separator added here.
        return StoragePaths.downloadDir + GeneralUtils.md5Hex(TextUtils.isEmpty(url) ? new byte[0] : url.getBytes());
    }
}
