/*
 * Groups static constants shared by the video screens. VideoMask, for example, uses
 * REQUEST_CODE_COMMENT when it starts the comment input screen.
 */
package com.calrelor.ginger.ui.video;

public class VideoConstants {

    public static final int COMMENT_PADDING_DP = 20;
    public static final int COMMENT_MIN_WIDTH = 100;
    public static final int COMMENT_MAX_WIDTH = 200;

    public static final int MAX_TIP_DURATION_MS = 1500; // 1.5s
    public static final int PROGRESS_STEP = 100;

    /**
     * 15 * 1000 is worked out in int as 15000 and then widened to long.
     */
    public static final long MAX_VIDEO_DURATION_MS = 15 * 1000;

    public static final String KEY_VIDEO_SVR_ID = "intent_video_svr_id";
    public static final String KEY_VIDEO_LOCAL_ID = "intent_video_local_id";
    public static final String KEY_VIDEO_PATH = "intent_video_path";
    public static final String KEY_VIDEO_WIDTH = "intent_video_width";
    public static final String KEY_VIDEO_HEIGHT = "intent_video_height";
    public static final String KEY_VIDEO_THUMB_WIDTH = "intent_video_thumb_width";
    public static final String KEY_VIDEO_THUMB_HEIGHT = "intent_video_thumb_height";
    public static final String KEY_TALKER_ID = "intent_talker_id";
    public static final String KEY_TALKER_TYPE = "intent_talker_type";

    /**
     * VideoMask passes 34 to startActivityForResult, so the two codes must stay different for
     * results to be told apart.
     */
    public static final int REQUEST_CODE_VIDEO = 33;
    public static final int REQUEST_CODE_COMMENT = 34;

    /**
     * Kept as floats so that a quotient such as ASPECT_WIDTH / ASPECT_HEIGHT gives 0.5625, not the
     * integer result 0.
     */
    public static final float ASPECT_WIDTH = 9.0f;
    public static final float ASPECT_HEIGHT = 16.0f;

    public static final float REFERENCE_WIDTH = 640.0f;
    public static final float REFERENCE_HEIGHT = 480.0f;
    public static final int FRAME_RATE = 30;
    public static final int BIT_RATE = 1000000;
    public static final int CHANNEL_COUNT = 1;
    public static final int SAMPLE_RATE_LOW = 8000;
    public static final int SAMPLE_RATE_HIGH = 16000;

    public static final int ROTATION_LEFT = 90;
    public static final int ROTATION_RIGHT = 270;

    public static final int BUFFER_SECONDS = 60;

    public static final int PROGRESS_MAX = 50;
    public static final int TIPS_HIDE_DELAY_MS = 2000;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, which fits easily in an int.
     */
    public static final int MAX_FILE_BYTES = 5 * 1024 * 1024; // 5MB
}
