/*
 * Plays a local video file on a looping SurfaceView inside a frame sized from the screen, then
 * lets the user confirm or cancel, finishing the host activity with RESULT_OK or RESULT_CANCELED.
 * The path and video dimensions come from the activity intent in onCreate. createContentView sizes
 * the views and registers a surface callback. That callback drives playback: surface creation
 * queues a release of any old player followed by building a new one, and surface destruction
 * queues a release. onResume, onPause and taps on the frame only start or pause whichever player
 * currently exists.
 */
package com.calrelor.ginger.ui.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.widget.MiAlertDialog;

public class VideoPreviewFragment extends ActionBarFragment {
	private static final String TAG = "Ginger.VideoPreviewFragment";

	private SurfaceView surfaceView;
	private View viewWindow;

	private Handler handler;
	private HandlerThread handlerThread;
	private String videoPath;

	private MediaPlayer mediaPlayer = null;

	private Surface sf;
	private boolean surfaceValid;

	/**
	 * Static, so the dimensions read from one intent become the defaults for the next instance
	 * when that intent omits them.
	 */
	private static float videoHeight = 480.f;
	private static float videoWidth = 640.f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoPath = getActivity().getIntent().getStringExtra("intent_video_path");
		videoWidth = getActivity().getIntent().getFloatExtra("intent_video_width", videoWidth);
		videoHeight = getActivity().getIntent().getFloatExtra("intent_video_height", videoHeight);
		LogUtils.info(TAG, "on create, get video path %s", videoPath);

		// The activity is finished when the path is empty or the file is missing; in either case
		// the handler and worker thread are never created.
		if (TextUtils.isEmpty(videoPath)) {
			getActivity().finish();
		} else if (!FileUtils.isFileExists(videoPath)) {
			LogUtils.warn(TAG, "video file not existed!");
			getActivity().finish();
		} else {
			handlerThread = new HandlerThread("worker");
			handlerThread.start();
			// The handler is bound to the main looper, so every task posted through it runs on the
			// UI thread in posting order.
			handler = new Handler(Looper.getMainLooper());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread exists only when onCreate found a valid file, hence the null check.
		if (handlerThread != null) {
			handlerThread.quit();
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean isHandFinish = false;

		switch (keyCode) {
		// Back is always consumed and returns true; the activity only closes if the user confirms
		// in the dialog.
		case KeyEvent.KEYCODE_BACK:
			isHandFinish = true;
			showCancelDialog();
			break;
		default:
			isHandFinish = super.handleKeyDown(keyCode, event);
			break;
		}

		return isHandFinish;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.info(TAG, "customCreateView");

		View view = inflater.inflate(R.layout.video_preview_ui, container, false);

		surfaceView = (SurfaceView)view.findViewById(R.id.surface_view);
		viewWindow = view.findViewById(R.id.view_window);
		view.findViewById(R.id.left_btn).setOnClickListener(cancelClickListener);
		view.findViewById(R.id.right_btn).setOnClickListener(confirmClickListener);

		viewWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View button) {
				if (surfaceValid) {
					// Clicks on the frame are disabled for 1000 ms after each toggle, so rapid
					// taps cannot flip between pause and start faster than that.
					button.setClickable(false);
					try {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
						} else {
							mediaPlayer.start();
						}
					} catch (Exception e) {
						LogUtils.warnWithThrowable(TAG, "control video FAIL, %s", e, e.getMessage());
					}

					button.postDelayed(new Runnable() {
						@Override
						public void run() {
							button.setClickable(true);
						}
					}, 1000);

				}
			}
		});

		//set size of viewWindow and surfaceView
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		LogUtils.info(TAG, "get window default display size: %d*%d",
				dm.widthPixels, dm.heightPixels);

		int width = 0;
		int height = 0;

		// Compares the screen's width-to-height ratio with 9:16. For 1080x1920 the result is 0, so
		// the frame fills the screen. For 1080x1800 it is positive, so the height stays 1800 and
		// the width becomes 1012. For 1080x2340 it is negative, so the frame becomes a 1080x1080
		// square.
		float rateZero = ((float)dm.widthPixels)/(float)dm.heightPixels - 9.0f/16;
		if (Float.compare(0, rateZero) == 0) {
			width = dm.widthPixels;
			height = dm.heightPixels;
		} else if (Float.compare(0, rateZero) < 0) {
			height = dm.heightPixels;
			width = (int)((float)dm.heightPixels * 9.0f / 16.0f);
		} else {
			width = dm.widthPixels;
			height = (int)(width * 1.f);
		}

		LogUtils.info(TAG, "ViewWindow:: compare value %f, display size %d*%d", rateZero, width, height);
		ViewGroup.LayoutParams layoutParams = viewWindow.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		viewWindow.setLayoutParams(layoutParams);

		// Starts from the frame size and scales one side by the video's height-to-width ratio.
		// With the defaults, 480/640 - 0.5625 = 0.1875 is positive, so for a 1080x1920 frame the
		// width becomes 1920*0.75 = 1440.
		float zero_surface = videoHeight / videoWidth - 9.0f / 16;
		if (Float.compare(0, zero_surface) == 0) {
			//do nothing...
		} else if (Float.compare(0, zero_surface) < 0) {
			width = (int)(height * (videoHeight / videoWidth));
		} else {
			height = (int)(width * (videoWidth / videoHeight));
		}

		LogUtils.info(TAG, "SurfaceView:: compare value %f, display size %d*%d", zero_surface, width, height);
		ViewGroup.LayoutParams layoutParams2 = surfaceView.getLayoutParams();
		layoutParams2.width = width;
		layoutParams2.height = height;
		surfaceView.setLayoutParams(layoutParams2);
		surfaceView.getHolder().setFixedSize(width, height);

		//listener for SufaceView
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				LogUtils.info(TAG, "on surface created!");
				// Playback cannot begin before this point, because the player needs a valid holder
				// to display on.
				surfaceValid = true;
				playVideo();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUtils.info(TAG, "on surface changed! %d*%d", width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtils.info(TAG, "on surface destroyed!");
				stopVideo();
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.info(TAG, "onViewCreated");

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume no player exists yet, so this does nothing; playback starts from
		// surfaceCreated instead.
		resumeVideo();
	}

	@Override
	public void onPause() {
		super.onPause();

		pauseVideo();
	}

    /**
     * Returns 0 when there is no player or when the player throws.
     */
    private long getVideoPosition() {
		long currentPosition = 0;

		if (null != mediaPlayer) {
			try {
				currentPosition = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				LogUtils.warnWithThrowable(TAG, "get video position ERROR, %s", e, e.getMessage());
			}
		}

        return currentPosition;
    }

	private void pauseVideo() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			LogUtils.warnWithThrowable(TAG, "on edit mode, pause Video Exception, %s", e, e.getMessage());
		}
	}

	private void resumeVideo() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			LogUtils.warnWithThrowable(TAG, "on normal mode, resume Video Exception, %s", e, e.getMessage());
		}
	}

	private void playVideo() {
		if (!surfaceValid) {
			LogUtils.warn(TAG, "play video fail, Surface InValid");
			return;
		}

		// Pending start and play tasks are dropped first, so repeated surface creations leave at
		// most one new player queued.
		handler.removeCallbacks(startTask);
		handler.removeCallbacks(playTask);

		// The release is queued ahead of the play task on the same queue, so any old player is
		// stopped and released before a replacement is built.
		handler.post(releaseTask);
		handler.post(playTask);
	}

	private void stopVideo() {
		// Cancels any queued creation so that a player is not built for a surface that is already
		// gone.
		handler.removeCallbacks(playTask);
		handler.removeCallbacks(startTask);

        handler.post(releaseTask);
	}

	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			try {
				//init
				mediaPlayer = new MediaPlayer();

				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setScreenOnWhilePlaying(true);
				mediaPlayer.setLooping(true);//for loop

				// prepare() is synchronous, so start() runs only after the file is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure during setup queues a release of the partly built player.
				stopVideo();
			}
		}
	};

	private Runnable startTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	};

    private Runnable releaseTask = new Runnable() {

        @Override
        public void run() {
            // mediaPlayer is set to null only if both stop() and release() complete; if either
            // throws, the reference is kept.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCancelDialog();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// The message shows the size in megabytes; for example, 6291456 bytes displays as 6.0.
			long length = FileUtils.getFileLength(videoPath);
			// larger than 5 MB
			if (length > 5242880L) {
				new MiAlertDialog.MiAlertDialogBuilder(getActivity()).setMessage(
						getString(R.string.video_length_check,
								length / 1024f / 1024f))
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							// The negative button has no action of its own, so the preview stays
							// open.
							@Override
							public void onClick(final DialogInterface dialog, final int which) {

							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finishWithOk();
							}
						}).create().show();

			} else {
				finishWithOk();
			}

        }
    };

    /**
     * Shared by the back key and the left button; only the positive button finishes the activity.
     */
    private void showCancelDialog() {
        new MiAlertDialog.MiAlertDialogBuilder(getActivity()).setMessage(
                getString(R.string.video_cancel_tips))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finishWithCancel();
                    }
                }).create().show();
    }

    private void finishWithOk() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void finishWithCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }
}
