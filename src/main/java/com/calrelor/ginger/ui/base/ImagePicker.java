/*
 * Runs one avatar pick as a small state machine held in a process-wide instance. showPicker stores
 * the requesting fragment, target path, request code and callback. The source dialog then starts
 * the camera or the gallery, and onActivityResult reads the chosen picture, crops it and calls
 * back. Every way out of a pick goes through reset, including a failed start. reset clears
 * fragment and callback, so a late or repeated result is ignored.
 */
package com.calrelor.ginger.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.util.BitmapUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Picks an avatar: the user takes a photo or chooses one from the gallery, the picture is cut to
 * a centred square of at most OUTPUT_SIZE pixels and saved as a JPEG at the target path, and the
 * callback gets that file. The fragment that started the pick passes its activity results to
 * onActivityResult; one pick runs at a time.
 */
public class ImagePicker {
    private static final String TAG = "Ginger.ImagePicker";

    public interface PickCallback {
        void onFileSelected(File file);
    }

    /**
     * Side of the saved square; a smaller picture keeps its size.
     */
    private static final int OUTPUT_SIZE = 640;
    // rows of R.array.image_source_array
    private static final int SOURCE_CAMERA = 0;
    private static final int SOURCE_GALLERY = 1;

    /**
     * One shared instance, so the pick state lasts from showPicker until the result arrives. It
     * keeps the fragment referenced until reset.
     */
    private static ImagePicker instance;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Pick state, valid from showPicker until reset. A non-null callback means a pick is pending.
     */
    private Fragment fragment;
    private String targetPath;
    private int requestCode;
    /**
     * Set in start, so onActivityResult knows whether to read cameraFile or the Uri the gallery
     * returns.
     */
    private int source;
    private File cameraFile;
    private PickCallback callback;

    private ImagePicker() {
    }

    /**
     * Asks for the source, then starts the camera or the gallery under requestCode. A new pick
     * replaces one still pending.
     */
    public void showPicker(Fragment fragment, String targetPath, int requestCode, PickCallback callback) {
        // Stored before the dialog, because the user's choice and the result both arrive later in
        // callbacks.
        this.fragment = fragment;
        this.targetPath = targetPath;
        this.requestCode = requestCode;
        this.callback = callback;
        new AlertDialog.Builder(fragment.getActivity())
                .setItems(R.array.image_source_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index of the tapped item. Any row other than
                        // SOURCE_CAMERA opens the gallery.
                        if (which == SOURCE_CAMERA) {
                            startCamera();
                        } else {
                            startGallery();
                        }
                    }
                })
                .show();
    }

    private void startCamera() {
        File dir = new File(StoragePaths.tempDir);
        // Creates StoragePaths.tempDir if needed, since the camera app writes its output straight
        // into it.
        dir.mkdirs();
        // The timestamp gives each capture a fresh file. onActivityResult deletes it whatever the
        // outcome.
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to that file, so the result is read from
        // cameraFile rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        start(intent, SOURCE_CAMERA);
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, SOURCE_GALLERY);
    }

    private void start(Intent intent, int source) {
        // Recorded before starting, since the result arrives later through the fragment.
        this.source = source;
        try {
            // Started from the fragment, so the result comes back to its onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app can handle the intent. The user sees a toast and the pick ends at once, so no
            // result will be waited for.
            LogUtils.warnWithThrowable(TAG, "no activity for source %d", e, source);
            ToastUtils.show(fragment.getActivity(), R.string.crop__pick_error);
            reset();
        }
    }

    /**
     * Results under another request code, or with no pick pending, are ignored. A cancelled pick
     * ends quietly; a picture that can't be read ends with a toast, and the callback is only
     * called with a file that exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null callback means no pick is pending, either because none was started or because it
        // has already been reset. Another request code belongs to a different request from the
        // same fragment.
        if (callback == null || requestCode != this.requestCode) {
            return;
        }
        // Copied to a local because reset clears the field before the callback is called.
        PickCallback pickCallback = callback;
        File file = null;
        if (resultCode == Activity.RESULT_OK) {
            // Camera results come from the file passed as EXTRA_OUTPUT. Gallery results come from
            // the Uri in the returned Intent, which may be missing.
            String sourcePath = source == SOURCE_CAMERA ? cameraFile.getAbsolutePath()
                    : getGalleryPath(data == null ? null : data.getData());
            // A null sourcePath means the gallery picture could not be located or copied. That
            // failure and a failed crop share the same toast.
            if (sourcePath != null && cropSquare(sourcePath, targetPath)) {
                file = new File(targetPath);
            } else {
                ToastUtils.show(fragment.getActivity(), R.string.crop__pick_error);
            }
        } else {
            LogUtils.info(TAG, "pick cancelled, result %d", resultCode);
        }
        if (cameraFile != null) {
            // Only the temporary capture is deleted; the cropped result lives at targetPath.
            cameraFile.delete();
        }
        // Reset runs before the callback, so a callback that starts a new pick through showPicker
        // does not have its new state cleared afterwards.
        reset();
        if (file != null) {
            pickCallback.onFileSelected(file);
        }
    }

    /**
     * The picture's file path; a content the media store has no readable path for is first
     * copied to the target path, which the crop then overwrites.
     */
    private String getGalleryPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The application context is used, so the read does not depend on the fragment still being
        // attached.
        Context context = MiApplication.getInstance();
        String path = ImageUtils.getPathFromUri(context, uri);
        // A media-store path is used only when the file can be read directly; otherwise the
        // content is streamed through the ContentResolver.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        // The copy goes to targetPath itself, so cropSquare decodes from and saves to the same
        // path.
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from openInputStream and a false from writeStreamToFile both count as
            // failure.
            return in != null && GeneralUtils.writeStreamToFile(in, targetPath) ? targetPath : null;
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "read %s fail", e, uri);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Cuts the largest centred square out of the picture, scales it down to OUTPUT_SIZE and saves
     * it as a JPEG.
     */
    private static boolean cropSquare(String sourcePath, String targetPath) {
        Bitmap bitmap = BitmapUtils.createThumbnail(sourcePath, OUTPUT_SIZE, OUTPUT_SIZE);
        // A null bitmap means the file could not be decoded. The caller turns this into the error
        // toast.
        if (bitmap == null) {
            LogUtils.warn(TAG, "can't decode %s", sourcePath);
            return false;
        }
        // Example: a 640x480 bitmap gives side 480 with offsets (640-480)/2 = 80 and 0, so the
        // middle 480x480 is kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // Pictures are only scaled down: a side of 480 stays 480, and a side of 900 becomes 640.
        if (side > OUTPUT_SIZE) {
            square = Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
        }
        // The returned boolean decides whether the callback gets a file.
        return BitmapUtils.saveBitmap(square, targetPath);
    }

    /**
     * targetPath, requestCode and source are left as they are. A null callback alone marks the
     * picker as idle.
     */
    private void reset() {
        fragment = null;
        callback = null;
        cameraFile = null;
    }
}
