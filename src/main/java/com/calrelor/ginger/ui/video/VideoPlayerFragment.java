/*
 * Plays one chat video on a surface, with timed comments overlaid, and lets the viewer post new
 * comments and share the video. Playback needs three signals, which can arrive in any order: the
 * surface is created, the video file exists (from local storage or a finished download) and the
 * comment fetch has returned. Each of these events calls startPlayback, so only the last one to
 * arrive starts the player. Every player operation is posted as a Runnable to one main-looper
 * handler, so start, stop, pause and restart run in the order they were posted.
 */
package com.calrelor.ginger.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.GroupInfo;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.download.DownloadService;
import com.calrelor.ginger.model.task.AddVideoCommentTask;
import com.calrelor.ginger.model.task.GetVideoCommentsApi;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.ShareHelper;
import com.calrelor.ginger.ui.base.TimerHandler;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

/**
 * Registers itself as a download completion listener in onCreate and unregisters in onDestroy, so
 * onComplete also receives downloads of other URLs and must filter by URL.
 */
public class VideoPlayerFragment extends ActionBarFragment implements DownloadService.CompletionListener {

	private static final String TAG = "Ginger.VideoPlayerFragment";

	private SurfaceView surfaceView;
	private VideoCommentContainer commentContainer;
	private VideoMask videoMask;
	private SimpleDraweeView thumbView;
	private View downloadingArea;
	private ProgressBar downloadProgress;
	private TextView tipsText;
	// the download service holds progress listeners only weakly
	private DownloadService.ProgressListener progressListener;
	private View viewWindow;
	private ShareHelper shareDialog;

	private MediaPlayer mediaPlayer;
	private Surface surface;

	private Handler handler;
	private HandlerThread workerThread;
	private TimerHandler ticker;

	private VideoInfo videoInfo;
	/**
	 * These are static, so they are shared by all instances; onCreate overwrites them from the
	 * video record, and the 640*480 values stay only if that never happens.
	 */
	private static float videoWidth = 640;
	private static float videoHeight = 480;

	private long talkerId;
	private int talkerType;

	/**
	 * These three flags are the gate conditions checked by startPlayback; only surfaceReady is
	 * ever cleared again, in surfaceDestroyed.
	 */
	private boolean surfaceReady;
	private boolean videoFileReady;
	private boolean commentsReady;

	private Runnable startPlayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// A new player is built on each start; the stopRunnable posted just before this
				// one has already released any earlier player.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(VideoLogic.getVideoPath(videoInfo));
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setScreenOnWhilePlaying(true);
				// When the video ends, the overlay becomes non-interactive, the comments are
				// reset, and the same prepared player is started again after 750 ms by
				// restartRunnable.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						LogUtils.info(TAG, "on video completion!!!!");
						videoMask.setInteractive(false);
						commentContainer.reset();
						ticker.stop();
						handler.postDelayed(restartRunnable, 750);
					}
				});
				// prepare() is synchronous, so the file is opened on the main thread before
				// start(). Any failure here falls through to stopPlayback, which releases whatever
				// was created.
				mediaPlayer.prepare();
				mediaPlayer.start();
				videoMask.setInteractive(true);
				ticker.start(100);
			} catch (Exception e) {
				e.printStackTrace();
				stopPlayback();
			}
		}
	};

	private Runnable resumeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Ticker is restarted even when there is no player, in which case it reports
				// position 0.
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				ticker.start(100);
			} catch (Exception e) {
				LogUtils.warnWithThrowable(TAG, "on normal mode, resume Video Exception, %s", 
						e, e.getMessage());
			}
		}
	};

	private Runnable pauseRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} catch (Exception e) {
				LogUtils.warnWithThrowable(TAG, "on edit mode, pause Video Exception, %s", 
						e, e.getMessage());
			}
			ticker.stop();
		}
	};

	private Runnable restartRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				// Comment playback is first switched off and then set to match whether comments
				// are currently shown, so a loop restart begins from a stopped comment state.
				commentContainer.setPlaying(false);
				commentContainer.setPlaying(videoMask.isCommentShown());
				mediaPlayer.start();
				videoMask.setInteractive(true);
				ticker.start(100);
			}
		}
	};

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			// Setting the field to null after release is what makes the other runnables and
			// getPlaybackPosition treat the player as absent.
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoMask.setInteractive(false);
				ticker.stop();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks the video up by server id first and falls back to the local id; -1 is used when an
		// extra is missing.
		long videoSvrId = getActivity().getIntent().getLongExtra("intent_video_svr_id", -1);
		LogUtils.info(TAG, "on create, get video id %d", videoSvrId);
		videoInfo = AppFacade.getInstance().getVideoInfoStore().getBySvrId(videoSvrId);
		if(videoInfo == null) {
			long videoLocalId = getActivity().getIntent().getLongExtra("intent_video_local_id", -1);
			videoInfo = AppFacade.getInstance().getVideoInfoStore().getByLocalId(videoLocalId);
		}

		handler = new Handler(Looper.getMainLooper());
		// With no record, a placeholder with server id -1 is set so that later view setup can
		// still read videoInfo while the activity finishes.
		if (videoInfo == null) {
			LogUtils.warn(TAG, "get video info FAIL(NULL), videoSvrId %d", videoSvrId);
			videoInfo = new VideoInfo();
			videoInfo.setVideoSvrId(-1L);
			getActivity().finish();
		} else {
			talkerId = getActivity().getIntent().getLongExtra("intent_talker_id", -1);
			talkerType = getActivity().getIntent().getIntExtra("intent_talker_type", -1);
			workerThread = new HandlerThread("worker");
			workerThread.start();
			shareDialog = new ShareHelper(getActivity());
			// talker type 1 is a group chat
			if (1 == talkerType) {
				GroupInfo groupInfo = AppFacade.getInstance().getGroupInfoStore().getGroupInfo(talkerId);
				shareDialog.shareVideo(getActivity(), getString(R.string.app_name), getString(R.string.app_slogan), 
						String.format("http://share.app.example/video.html?vid=%d&gid=%d&gn=%s", videoInfo.getVideoSvrId(), talkerId, 
								(null == groupInfo) ? getString(R.string.app_name) : groupInfo.getSubject()));
			} else {
				User talkerInfo = AppFacade.getInstance().getUserStore().getUser(talkerId);
				shareDialog.shareVideo(getActivity(), getString(R.string.app_name), getString(R.string.app_slogan), 
						String.format("http://share.app.example/video.html?vid=%d&gid=%d&un=%s", videoInfo.getVideoSvrId(), talkerId, 
								(null == talkerInfo) ? getString(R.string.app_name) : talkerInfo.getNickname()));
			}
			LogUtils.info(TAG, "video localid %d, svrid %s, video[%d*%d, %s], thumb[%d*%d, %s]",
					videoInfo.getId(), videoInfo.getVideoSvrId(),
					videoInfo.getVideoWidth(), videoInfo.getVideoHeight(), videoInfo.getVideoUrl(),
					videoInfo.getThumbWidth(), videoInfo.getThumbHeight(), videoInfo.getThumbUrl());
			// Fixed before the view is created, because createContentView sizes the surface from
			// these values.
			videoWidth = videoInfo.getVideoWidth();
			videoHeight = videoInfo.getVideoHeight();
			// If the file is already on disk, no download is started in onViewCreated.
			videoFileReady = FileUtils.fileExists(VideoLogic.getVideoPath(videoInfo));

			initCustomActionBar();
			AppFacade.getInstance().getDownloadService().addListener(this);
		}
	}

	@Override
	public void onDestroy() {
		AppFacade.getInstance().getDownloadService().removeListener(this);
		if (null != shareDialog) {
			shareDialog.clearListeners();
		}
		if (null != workerThread) {
			workerThread.quit();
		}
		super.onDestroy();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.info(TAG, "customCreateView");
		View view = inflater.inflate(R.layout.video_player_ui, container, false);

		surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
		viewWindow = view.findViewById(R.id.view_window);

		// Each tick reads the current playback position and pushes it to the comment container so
		// that comments appear at their show times.
		ticker = new TimerHandler(new TimerHandler.TimerCallback() {
			@Override
			public boolean isActive() {
				long showTime = getPlaybackPosition();
				commentContainer.setCurrentTime(showTime);
				return false;
			}
		});

		commentContainer = (VideoCommentContainer) view.findViewById(R.id.video_container);
		// Loads from the local store right away; the list is reloaded when the network fetch from
		// initCustomActionBar finishes.
		commentContainer.loadComments(videoInfo.getVideoSvrId());
		videoMask = (VideoMask) view.findViewById(R.id.video_mask);
		videoMask.setVideoSvrId(videoInfo.getVideoSvrId());
		videoMask.setFragment(this);
		videoMask.setCallback(new VideoMask.CommentCallback() {
			@Override
			public void onInputStart() {
				// Pauses the video and hides the comment layer while the user types, so the
				// comment is placed at a fixed show time.
				pausePlayback();
				GeneralUtils.toggleSoftKeyboard(getActivity());
				commentContainer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onCommentSubmitted(VideoCommentInfo comment) {
				LogUtils.info(TAG, "create comment, svrId %d, showTime %d, creataTime %d,"
								+ "userId %d, %f-%f, %s", 
						comment.getVideoSvrId(), comment.getShowTime(), comment.getCreateTime(), 
						comment.getUserId(), comment.getX(), comment.getY(), 
						comment.getContent());

				//record last check time
				VideoCommentMemo memo = AppFacade.getInstance().getVideoCommentMemoStore().getByVideoId(
						videoInfo.getVideoSvrId());
				if (null == memo) {
					memo = new VideoCommentMemo();
				}
				memo.setVideoSvrId(videoInfo.getVideoSvrId());
				memo.setTalkerId(talkerId);
				memo.setTalkerType(talkerType);
				memo.setCheckTime(comment.getCreateTime());
				long rowId = AppFacade.getInstance().getVideoCommentMemoStore().insertOrUpdate(memo);
				LogUtils.debug(TAG, "insert or update VideoCommentMemo, talker:%d type:%d videoId:%d checkTime:%d ret:%d",
						memo.getTalkerId(),
						memo.getTalkerType(),
						memo.getVideoSvrId(),
						memo.getCheckTime(), 
						rowId);

				//do async
				AddVideoCommentTask task = new AddVideoCommentTask(comment);
				// Upload is queued, and the comment is also added to the container right away, so
				// it shows without waiting for the server.
				AppFacade.getInstance().getApiQueue().enqueue(task);

				//do immediately
				commentContainer.addComment(comment);
			}

			@Override
			public void onInputCancelled() {
				resumePlayback();
				GeneralUtils.hideSoftKeyboard(getActivity());
				commentContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCommentsShown() {
				commentContainer.setPlaying(true);
			}

			@Override
			public void onCommentsHidden() {
				commentContainer.setPlaying(false);
			}

			@Override
			public void onCloseClicked() {
				getActivity().finish();
			}

			@Override
			public void onShareClicked() {
				pausePlayback();
				shareDialog.shareDefault(getActivity());
			}

			@Override
			public long getShowTime() {
				return getPlaybackPosition();
			}
		});

		thumbView = (SimpleDraweeView) view.findViewById(R.id.thumb_iv);
		downloadingArea = view.findViewById(R.id.downloading_area);
		tipsText = (TextView)view.findViewById(R.id.tips_tv);
		downloadProgress = (ProgressBar) view.findViewById(R.id.down_bg);

		//adjust ViewWindow and Mask to screen size
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		LogUtils.info(TAG, "get window default display size: %d*%d", dm.widthPixels, dm.heightPixels);

		int displayWidth = 0;
		int displayHeight = 0;
		//0.5625 = 9/16
		float value = (float)dm.widthPixels/(float)dm.heightPixels - 0.5625f;
		if(Float.compare(0, value) == 0) {
			//exactly 9:16
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
		} else if(Float.compare(0, value) < 0){
			//wider than 9:16, fit to height
			displayHeight = dm.heightPixels;
			displayWidth =  (int) (0.5625f * dm.heightPixels);
		} else {
			displayWidth = dm.widthPixels;
			displayHeight = (int) (1.0f * dm.widthPixels);
		}
		LogUtils.info(TAG, "ViewWindow:: compare value %f, display size %d*%d", value, displayWidth, displayHeight);

		ViewGroup.LayoutParams windowParams = viewWindow.getLayoutParams();
		windowParams.width = displayWidth;
		windowParams.height = displayHeight;
		viewWindow.setLayoutParams(windowParams);

		ViewGroup.LayoutParams maskParams = videoMask.getLayoutParams();
		maskParams.width = displayWidth;
		maskParams.height = displayHeight;
		((FrameLayout.LayoutParams)maskParams).gravity = Gravity.CENTER;
		videoMask.setLayoutParams(maskParams);

		//give the comment layer the same size
		ViewGroup.LayoutParams danmuParams = commentContainer.getLayoutParams();
		danmuParams.width = displayWidth;
		danmuParams.height = displayHeight;
		commentContainer.setLayoutParams(danmuParams);

		//adjust Surface View aspect
		//0.5625 = 9/16
		value = videoHeight/videoWidth- 0.5625f;
		if(Float.compare(0, value) == 0) {
			// ratio is 9:16, keep the window size
		} else if (Float.compare(0, value) < 0) {
			//scale the width
			displayWidth = (int) (new Float(videoHeight/videoWidth) * displayHeight);
		} else {
			//scale the height
			displayHeight = (int) (new Float(videoWidth/videoHeight) * displayWidth);
		}
		LogUtils.info(TAG, "SurfaceView:: compare value %f, display size %d*%d", value, displayWidth, displayHeight);

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = displayWidth;
		params.height = displayHeight;
		surfaceView.setLayoutParams(params);

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUtils.info(TAG, "on surface changed! %d*%d", width, height);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				LogUtils.info(TAG, "on surface created!");
				// Creating the surface is one of the three playback conditions. If a comment is
				// being edited, the start is immediately followed by a queued pause.
				surfaceReady = true;
				startPlayback();
				if (videoMask.isInEdit()) {
					// keep the video paused while a comment is being edited
					pausePlayback();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtils.info(TAG, "on surface destroyed!");
				// Making the downloading area visible again clears the "already started" guard in
				// startPlayback, so the next surfaceCreated can start playback afresh.
				surfaceReady = false;
				stopPlayback();
				downloadingArea.setVisibility(View.VISIBLE);
			}
		});
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.info(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		if (!videoFileReady) {
			// Assigning the listener to the field keeps it reachable for as long as this fragment
			// lives. Progress is shown as a percentage: for example 512 of 2048 gives 25.0,
			// displayed as "25%".
			AppFacade.getInstance().getDownloadService().download(videoInfo.getVideoUrl(), 
					VideoLogic.getVideoPath(videoInfo),
					progressListener = new DownloadService.ProgressListener() {
				@Override
				public void onProgress(int dlnow, int dltotal) {
					double progress = -1;
					if(dltotal > 0) {
						progress = (1.0 * dlnow)/dltotal * 100;
					}
					tipsText.setText(String.format("%2.0f%%", progress));
				}
			});
		}
	}

	private void initCustomActionBar() {
		//fetch new comments
		if (videoInfo.getVideoSvrId() <= 0) {
			LogUtils.warn(TAG, "try to get new comment FAIL, svrId ERROR");
		} else {
			long lastCheckTime = AppFacade.getInstance().getVideoCommentInfoStore().getLatestCreateTime(videoInfo.getVideoSvrId());
			GetVideoCommentsApi task = new GetVideoCommentsApi(videoInfo.getVideoSvrId(), 
					(lastCheckTime/1000),
					new Runnable() {
				@Override
				public void run() {
					commentsReady = true;
					//update ui
					commentContainer.loadComments(videoInfo.getVideoSvrId());
					startPlayback();
				}
			});
			AppFacade.getInstance().getApiQueue().enqueue(task);
		}
	}

	public void onResume() {
		super.onResume();
		// While a comment is being edited, the video stays paused across resume and pause, so the
		// edit flow alone controls playback.
		if (!videoMask.isInEdit()) {
			resumePlayback();
		}
	}

	public void onPause() {
		super.onPause();
		if (!videoMask.isInEdit()) {
			pausePlayback();
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Back first cancels an active comment edit; cancelEdit returns true only when it consumed
		// the key.
		if (KeyEvent.KEYCODE_BACK == keyCode && videoMask.cancelEdit()) {
			return true;
		} else {
			return super.handleKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns 0 when there is no player or when reading the position throws, so callers never need
	 * a null check.
	 */
	private long getPlaybackPosition() {
		long result = 0;
		if (mediaPlayer != null) {
			try {
				result = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				LogUtils.warnWithThrowable(TAG, "get video position ERROR, %s", e, e.getMessage());
			}
		}
		return result;
	}
	private void pausePlayback() {
		handler.post(pauseRunnable);
	}

	private void resumePlayback() {
		handler.post(resumeRunnable);
	}

	/**
	 * The checks run in this order and log the first condition that is not met. A downloading area
	 * that is already GONE means playback has already been started. A successful start removes
	 * pending restart or start posts and then queues stop before start, so the old player is
	 * released first.
	 */
	private void startPlayback() {
		if (!surfaceReady) {
			LogUtils.warn(TAG, "play video fail, Surface InValid");
		} else if (!videoFileReady) {
			LogUtils.warn(TAG, "play video fail, video file InValid");
		} else if(! commentsReady) {
			LogUtils.warn(TAG, "play video fail, video comment InValid");
		} else if (downloadingArea.getVisibility() == View.GONE) {
			LogUtils.warn(TAG, "play video fail, has call startPlayVideo");
		} else {
			downloadingArea.setVisibility(View.GONE);
			videoMask.hideTipsLater();
			handler.removeCallbacks(restartRunnable);
			handler.removeCallbacks(startPlayRunnable);
			handler.post(stopRunnable);
			handler.post(startPlayRunnable);
		}
	}

	/**
	 * Pending start and restart posts are cancelled, so a queued loop restart cannot revive a
	 * player after it has been stopped.
	 */
	private void stopPlayback() {
		handler.removeCallbacks(startPlayRunnable);
		handler.removeCallbacks(restartRunnable);
		handler.post(stopRunnable);
	}

	@Override
	public void onComplete(boolean ret, String srcPath, String desPath) {
		LogUtils.verbose(TAG, "on download callback, ret %B, url %s, savePath %s", 
				ret, srcPath, desPath);
		// Only the download for this video's URL counts. On success the file becomes ready and
		// playback is tried; on failure the progress bar is hidden and a failure tip is shown.
		if (srcPath != null && srcPath.equals(videoInfo.getVideoUrl())) {
			if (ret) {
				videoFileReady = true;
				startPlayback();
			} else {
				downloadProgress.setVisibility(View.INVISIBLE);
				tipsText.setText(R.string.download_fail);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.verbose(TAG, "onActivityResult requestCode %d, resultCode %d",
				requestCode, resultCode);

		switch(requestCode) {
		// comment text input
		case VideoConstants.REQUEST_CODE_COMMENT:
			// If comment input is cancelled or fails, the overlay text is cleared to an empty
			// string.
			if(Activity.RESULT_OK == resultCode) {
				videoMask.setVideoCommentText(data.getStringExtra("intent_input_text"));
			} else {
				videoMask.setVideoCommentText("");
			}
			break;

		default:
			// Any other request code is assumed to belong to sharing and is passed to the share
			// helper as well as to the superclass.
			shareDialog.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
