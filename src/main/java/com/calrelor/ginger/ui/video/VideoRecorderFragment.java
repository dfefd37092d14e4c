/*
 * Records a short clip with the legacy Camera API and MediaRecorder, showing the preview on a
 * TextureView sized from the screen. onCreate stores a new VideoInfo, derives the video and cover
 * paths from it, and starts a worker HandlerThread; camera open and release and recorder start and
 * stop are all posted to that thread, while view changes stay on the main thread. The texture
 * callback opens the camera, the record button toggles startRecording and stopRecording, and
 * ProgressHandler shows elapsed seconds and fires the timeout. A kept clip gets a thumbnail and
 * opens VideoPreviewActivity, whose OK result saves the VideoInfo and finishes with its id;
 * otherwise onDestroy deletes the stored record.
 */
package com.calrelor.ginger.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.VideoThumbUtils;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.ui.base.ToastUtils;

import java.io.File;

public class VideoRecorderFragment extends ActionBarFragment {
    private final static String LOG_TAG = "Ginger.VideoRecorderFragment";
    /**
     * The same 640x480 size sets the camera preview, the recorder output, the preview layout ratio
     * and the saved VideoInfo dimensions; floats keep the ratio divisions from truncating.
     */
    private static float VIDEO_WIDTH = 640;
    private static float VIDEO_HEIGHT = 480;

    /**
     * Single background looper, so camera and recorder tasks run one at a time in posting order;
     * switching camera relies on that order.
     */
    private Handler workerHandler;

    private String videoPath;
    private String thumbPath;
    private VideoInfo videoInfo;
    /**
     * Set only by finishWithResult; when still false in onDestroy the stored VideoInfo is deleted.
     */
    private boolean resultSaved;

    /**
     * Kept so switchCameraListener can reopen a camera on the same texture.
     */
    private SurfaceTexture surfaceTexture;
    private TextureView surfaceView;
    private View windowView;
    private ImageView recordButton;
    private View topBar;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView thumbView;

    private MediaRecorder mediaRecorder;
    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private ProgressHandler progressHandler;
    /**
     * Set on the main thread when recording starts but cleared on the worker thread only after the
     * recorder is released, so it stays true while a stop is still pending.
     */
    private boolean recording;
    /**
     * Used by stopRecording to measure clip length against the 2 second minimum.
     */
    private long recordStartTime;
    /**
     * Set after a timeout stop so a later stopRecording call, made before the worker clears
     * recording, only logs instead of posting a second stop.
     */
    private boolean timedOut;

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    /**
     * Release and reopen are both queued on the worker, so the old camera is released before the
     * new one opens; only wired in the idle UI, since the top bar is hidden while recording.
     */
    private View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleCameraFacing();
            releaseCamera();
            openCamera(surfaceTexture);
        }
    };
    /**
     * Run by ProgressHandler once more than 60 s have passed; timedOut is still false during the
     * call, so the normal stop path runs and, being past 2 s, keeps the clip.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecording(false);
            timedOut = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored at once so the paths below can be derived from it; the record is removed again in
        // onDestroy unless a result was saved.
        videoInfo = new VideoInfo();
        AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(videoInfo);
        videoPath = VideoLogic.getVideoPath(videoInfo);
        thumbPath = VideoLogic.getCoverPath(videoPath);

        HandlerThread handlerThread = new HandlerThread("worker");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());

        // Built on the main thread, so its implicit Handler super-constructor binds to the main
        // looper and its ticks and the timeout run on the UI thread.
        progressHandler = new ProgressHandler(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true discards any recording in progress without opening the preview.
        stopRecording(true);
        LogUtils.info(LOG_TAG, "onDestroy result %B", resultSaved);
        if (!resultSaved) {
            AppFacade.getInstance().getVideoInfoStore().delete(videoInfo.getId());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_recorder_ui, container, false);
        surfaceView = (TextureView) view.findViewById(R.id.surface_view);
        windowView = view.findViewById(R.id.view_window);
        recordButton = (ImageView) view.findViewById(R.id.video_ctrl_btn);
        topBar = view.findViewById(R.id.topbar);
        leftButton = (ImageView) view.findViewById(R.id.left_btn);
        rightButton = (ImageView) view.findViewById(R.id.right_btn);
        progressText = (TextView) view.findViewById(R.id.video_progress_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_view);
        thumbView = (ImageView) view.findViewById(R.id.thumb_iv);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        LogUtils.info(LOG_TAG, "get window default display size: %d*%d", displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Fit the preview window to a 9:16 area of the screen
        float compareValue = (float) displayMetrics.widthPixels / displayMetrics.heightPixels - (float) 9 / 16;
        int windowWidth;
        int windowHeight;
        // Only an exact 9:16 screen keeps the full display. For 1080x1800 the ratio is 0.6, so
        // height stays 1800 and width becomes 1012; for 1080x2340 the ratio is below 9:16 and the
        // last branch makes a 1080x1080 square.
        if (Float.compare(0, compareValue) == 0) {
            windowWidth = displayMetrics.widthPixels;
            windowHeight = displayMetrics.heightPixels;
        } else if (Float.compare(0, compareValue) < 0) {
            windowHeight = displayMetrics.heightPixels;
            windowWidth = (int) (windowHeight * ((float) 9 / 16));
        } else {
            windowWidth = displayMetrics.widthPixels;
            windowHeight = (int) (windowWidth * ((float) 1 / 1));
        }
        LogUtils.info(LOG_TAG, "ViewWindow:: compare value %f, display size %d*%d", compareValue, windowWidth, windowHeight);

        ViewGroup.LayoutParams layoutParams = windowView.getLayoutParams();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        windowView.setLayoutParams(layoutParams);

        // The preview is rotated 90 degrees, so the 640x480 frame shows as 3:4 portrait. 0.75
        // minus 0.5625 is positive, so width becomes 0.75 times the window height; a 1080x1920
        // window gives a 1440x1920 surface, wider than the window.
        compareValue = VIDEO_HEIGHT / VIDEO_WIDTH - (float) 9 / 16;
        // An exact 9:16 video ratio keeps the window size unchanged.
        if (Float.compare(0, compareValue) == 0) {
        } else if (Float.compare(0, compareValue) < 0) {
            windowWidth = (int) ((VIDEO_HEIGHT / VIDEO_WIDTH) * windowHeight);
        } else {
            windowHeight = (int) ((VIDEO_WIDTH / VIDEO_HEIGHT) * windowWidth);
        }
        LogUtils.info(LOG_TAG, "SurfaceView:: compare value %f, display size %d*%d", compareValue, windowWidth, windowHeight);

        layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        surfaceView.setLayoutParams(layoutParams);

        // The camera is opened only once the texture exists, because setPreviewTexture needs it;
        // returning true when destroyed lets the TextureView release the texture after the camera
        // is released.
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtils.info(LOG_TAG, "onSurfaceTextureAvailable, %s, %d*%d", surface, width, height);
                surfaceTexture = surface;
                openCamera(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtils.info(LOG_TAG, "onSurfaceTextureSizeChanged, %s, %d*%d", surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtils.info(LOG_TAG, "onSurfaceTextureDestroyed, %s", surface);
                releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.info(LOG_TAG, "click record button %B", recording);
                if (recording) {
                    stopRecording(false);
                } else {
                    startRecording();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after createContentView has looked up the views that showIdleUi touches.
        showIdleUi();
    }

    private void toggleCameraFacing() {
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    private int getOrientationHint() {
        // 90 for the back camera, 270 for the front, written into the file so players rotate the
        // clip upright.
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
    }

    /**
     * Returns the first camera whose facing matches cameraFacing, or index 0 when none matches or
     * none exist.
     */
    private int findCameraId() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == cameraFacing) {
                return cameraIndex;
            }
        }
        return 0;
    }

    private void releaseCamera() {
        // Any exception is printed and swallowed so a failed release does not stop the worker
        // thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (camera != null) {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each setup step has its own try block, so an unsupported preview size or focus mode is
     * logged and the later steps, including startPreview, still run.
     */
    private void openCamera(final SurfaceTexture surfaceTexture) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                long startMs = System.currentTimeMillis();
                try {
                    camera = Camera.open(findCameraId());
                } catch (Exception e) {
                    LogUtils.warnWithThrowable(LOG_TAG, "open camera error %s", e, e.getMessage());
                    camera = null;
                }
                // Without a camera nothing else is configured; the user sees a toast and recording
                // cannot use a camera.
                if (camera == null) {
                    LogUtils.warn(LOG_TAG, "open mCamera FAIL, null mCamera");
                    ToastUtils.show(getActivity(), R.string.video_camera_open_fail);
                    return;
                }
                LogUtils.debug(LOG_TAG, "open mCamera use %dms", (System.currentTimeMillis() - startMs));
                {
                    startMs = System.currentTimeMillis();
                    // Rotates the preview into portrait.
                    final int SCREEN_ORIENTATION = 90;
                    try {
                        camera.setDisplayOrientation(SCREEN_ORIENTATION);
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(LOG_TAG, "set mCamera display orientation %d ERROR, %s", e, SCREEN_ORIENTATION, e.getMessage());
                    } finally {
                        LogUtils.debug(LOG_TAG, "set mCamera display orientation %d, use %dms", SCREEN_ORIENTATION, (System.currentTimeMillis() - startMs));
                    }
                }
                {
                    startMs = System.currentTimeMillis();
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        // Matches the recorder size set in startRecording.
                        parameters.setPreviewSize((int) VIDEO_WIDTH, (int) VIDEO_HEIGHT);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        LogUtils.warn(LOG_TAG, "set preview size %f*%f ERROR, %s", VIDEO_WIDTH, VIDEO_HEIGHT, e, e.getMessage());
                    } finally {
                        LogUtils.debug(LOG_TAG, "set preview size %f*%f, use %dms", VIDEO_WIDTH, VIDEO_HEIGHT, (System.currentTimeMillis() - startMs));
                    }
                }
                {
                    startMs = System.currentTimeMillis();
                    final String cameraMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(cameraMode);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(LOG_TAG, "set focus Mode ERROR, %s", e, e.getMessage());
                    } finally {
                        LogUtils.debug(LOG_TAG, "set focus Mode %s, use %dms", cameraMode, (System.currentTimeMillis() - startMs));
                    }
                }
                {
                    startMs = System.currentTimeMillis();
                    try {
                        camera.setPreviewTexture(surfaceTexture);
                        LogUtils.info(LOG_TAG, "set preview display OK");
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(LOG_TAG, "set preview display ERROR, %s", e, e.getMessage());
                    } finally {
                        LogUtils.verbose(LOG_TAG, "set preview display use %dms", (System.currentTimeMillis() - startMs));
                    }
                }
                {
                    startMs = System.currentTimeMillis();
                    try {
                        camera.startPreview();
                        LogUtils.info(LOG_TAG, "start preview OK");
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(LOG_TAG, "start preview ERROR, %s", e, e.getMessage());
                    } finally {
                        LogUtils.verbose(LOG_TAG, "start preview use %dms", (System.currentTimeMillis() - startMs));
                    }
                }
            }
        });
    }

    /**
     * The flags are set on the main thread before posting, so a quick second click sees recording
     * already true; the recording UI shows at once while the recorder starts on the worker.
     */
    private void startRecording() {
        if (recording) {
            LogUtils.warn(LOG_TAG, "start record video fail, RECORDING");
            return;
        }
        recording = true;
        timedOut = false;
        recordStartTime = System.currentTimeMillis();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final File videoFile = new File(videoPath);
                // Removes any earlier clip so the new recording starts from an empty file.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                try {
                    // The camera must be unlocked before setCamera hands it to MediaRecorder. The
                    // setters keep the MediaRecorder order: sources, then output format, then
                    // encoders and their settings, then prepare and start.
                    camera.unlock();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setCamera(camera);
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setVideoFrameRate(30);

                    mediaRecorder.setVideoSize((int) VIDEO_WIDTH, (int) VIDEO_HEIGHT);

                    // 1,000,000 bits per second of H.264 video; audio below is mono, 8000 Hz,
                    // 16000 bits per second.
                    mediaRecorder.setVideoEncodingBitRate(1 * 1000000);

                    mediaRecorder.setAudioChannels(1);
                    mediaRecorder.setAudioSamplingRate(8000);
                    mediaRecorder.setAudioEncodingBitRate(16000);

                    mediaRecorder.setOrientationHint(getOrientationHint());
                    // 60000 ms, the same 60 second cap that ProgressHandler enforces.
                    mediaRecorder.setMaxDuration(60000);
                    mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure stopRecording runs on the main thread; since it runs almost at
                    // once, elapsed time is under 2000 ms and the UI returns to idle with the
                    // too-short toast.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording(false);
                        }
                    });
                }
            }
        });
        showRecordingUi();
    }

    /**
     * Marks the result saved so onDestroy keeps the record, then returns its id under
     * "intent_video_local_id".
     */
    private void finishWithResult() {
        resultSaved = true;
        videoInfo.setVideoWidth((int) VIDEO_WIDTH);
        videoInfo.setVideoHeight((int) VIDEO_HEIGHT);
        AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(videoInfo);
        Intent intentValue = new Intent();
        intentValue.putExtra("intent_video_local_id", videoInfo.getId());
        getActivity().setResult(Activity.RESULT_OK, intentValue);
        getActivity().finish();
    }

    private void showIdleUi() {
        thumbView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.video_take_button);
        // Ends any pending progress ticks.
        progressHandler.cancel();
        progressText.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(finishListener);
        rightButton.setImageResource(R.drawable.video_switch_icon);
        rightButton.setOnClickListener(switchCameraListener);
    }

    private void showRecordingUi() {
        thumbView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.video_take_button_active);
        topBar.setVisibility(View.GONE);
        // The handler gets its text view and timeout action before start, since start shows the
        // first tick at once.
        progressHandler.progressText = progressText;
        progressHandler.onFinish = timeoutRunnable;
        progressHandler.start();
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a translucent cover and spinner while the worker stops the recorder and builds the
     * thumbnail.
     */
    private void showStoppedUi() {
        thumbView.setImageResource(R.color.light_black_alpha);
        thumbView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        progressHandler.cancel();
        progressText.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread after the thumbnail is set; the preview result comes back in
     * onActivityResult.
     */
    private void openPreview() {
        thumbView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressHandler.cancel();
        progressText.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
        intent.putExtra("intent_video_path", videoPath);
        startActivityForResult(intent, VideoConstants.REQUEST_CODE_VIDEO);
    }

    /**
     * Runs on the main thread. A repeated call while recording is still true posts another stop,
     * which the worker's own recording check turns into a no-op.
     */
    private void stopRecording(boolean cancel) {
        if (!recording) {
            return;
        }
        boolean openPreview = true;
        // After a timeout nothing more is posted, since the timeout call already stopped the
        // recorder.
        if (timedOut) {
            LogUtils.info(LOG_TAG, "is time out !!!");
        } else {
            long hasRecord = System.currentTimeMillis() - recordStartTime;
            recordStartTime = System.currentTimeMillis();
            LogUtils.info(LOG_TAG, "stop record video, has record time %d", hasRecord);
            // Clips under 2 seconds are thrown away: stopping at 1500 ms shows the toast, forces
            // cancel, returns to the idle UI and skips the preview.
            if (hasRecord < 2000) {
                ToastUtils.show(getActivity(), getString(R.string.video_too_short));
                cancel = true;
            }
            if (cancel) {
                showIdleUi();
            } else {
                showStoppedUi();
            }
            openPreview = !cancel;
            final boolean showPreview = openPreview;
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop already handled by an earlier task has cleared recording, so this one
                    // does nothing.
                    if (!recording) {
                        return;
                    }
                    try {
                        if (mediaRecorder != null) {
                            // MediaRecorder.stop throws a RuntimeException when no valid data was
                            // recorded; it is logged and the recorder is still released in
                            // finally.
                            mediaRecorder.stop();
                        }
                    } catch (Exception e) {
                        LogUtils.warnWithThrowable(LOG_TAG, "stopRecordVideo Error %s", e, e.getMessage());
                    } finally {
                        if (mediaRecorder != null) {
                            mediaRecorder.release();
                        }
                        mediaRecorder = null;
                    }
                    recording = false;
                    if (showPreview) {
                        // The thumbnail is built on the worker; only setting it and opening the
                        // preview happen on the main thread.
                        final Bitmap thumbnailBitmap = VideoThumbUtils.createVideoThumbnail(videoPath);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                thumbView.setImageBitmap(thumbnailBitmap);
                                openPreview();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.warn(LOG_TAG, "onActivityResult requestCode %d, resultCode %d, data %s", requestCode, resultCode, data);
        // REQUEST_CODE_VIDEO pairs this branch with openPreview. A cancelled preview returns to the
        // idle UI, ready to record again.
        if (VideoConstants.REQUEST_CODE_VIDEO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                finishWithResult();
            } else {
                showIdleUi();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it ticks every 100 ms by sending itself
     * empty messages with what 0.
     */
    private static class ProgressHandler extends Handler {
        public TextView progressText;
        public Runnable onFinish;
        private long startTime;

        public ProgressHandler(Activity activity) {
        }

        /**
         * Calls handleMessage directly so "0s" shows at once instead of after the first delay.
         */
        public void start() {
            startTime = System.currentTimeMillis();
            handleMessage(null);
        }

        /**
         * Removes the pending what-0 message, which ends the tick chain.
         */
        public void cancel() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Whole seconds elapsed: at 60.9 s progress is 60 and ticking goes on; at 61 s it
            // exceeds 60 and onFinish runs, with no further tick scheduled.
            int progress = (int) ((System.currentTimeMillis() - startTime) / 1000);
            LogUtils.verbose(LOG_TAG, "progress %d", progress);

            if (progress > 60) {
                if (onFinish != null) {
                    onFinish.run();
                }
            } else {
                // From 50 s on, the counter turns red as a warning before the 60 second cap.
                if (progress >= 50) {
                    progressText.setTextColor(Color.RED);
                } else {
                    progressText.setTextColor(Color.WHITE);
                }
                progressText.setText(progress + "s");
                sendEmptyMessageDelayed(0, 100);
            }
        }
    }
}
