/*
 * Plays a frame animation by posting frameRunner on the view's own message queue. Each run shows
 * the current resource id, advances the index and reposts itself after frameDelay. Past the last
 * frame it wraps to 0 and asks the callback whether to stop. setResIds starts the frames from 0,
 * showFrame halts on one frame, and startAnimation resumes from the current index.
 */
package com.calrelor.ginger.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FrameImageView extends ImageView {
    private static final String TAG = "Ginger.FrameImageView";


    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface FrameLoopCallback {
        /**
         * @return True if you want to stop the animation. False otherwise.
         */
        boolean onLoopComplete();
    }

    private List<Integer> resIds = new LinkedList<>();
    private long frameDelay = 400;
    private int currentIndex = 0;
    private FrameLoopCallback callback = null;

    private Runnable frameRunner = new Runnable() {
        @Override
        public void run() {
            // Clearing the list also ends the loop at the next run, because this return skips the
            // repost.
            if (resIds.isEmpty()) {
                return;
            }

            // The wrap happens before frame 0 is shown again. With 3 frames and a 400 ms delay,
            // frames 0, 1 and 2 show at 0, 400 and 800 ms. At 1200 ms the callback is asked, and
            // if it returns true the frame from 800 ms stays on screen.
            if (currentIndex >= resIds.size()) {
                currentIndex = 0;

                if (callback != null) {
                    if (callback.onLoopComplete()) {
                        return;
                    }
                }
            }
            setImageResource(resIds.get(currentIndex++));
            postDelayed(this, frameDelay);
        }
    };

    public void setResIds(List<Integer> ids) {
        resIds.clear();
        if (ids == null || ids.isEmpty()) {
            return;
        }

        resIds.addAll(ids);

        if (resIds.isEmpty()) {
            return;
        }

        currentIndex = 0;
        post(frameRunner);
    }

    public void setResIds(Integer[] ids) {
        setResIds(Arrays.asList(ids));
    }

    public void setFrameDelay(long delay) {
        // Delays under 50 ms are raised to 50. The new value applies from the next repost.
        frameDelay = Math.max(50, delay);
    }

    public void setCallback(FrameLoopCallback callback) {
        this.callback = callback;
    }

    /**
     * Always stops the loop first, even for an out-of-range index. A later startAnimation
     * continues from the frame after the one shown here.
     */
    public void showFrame(int index) {
        removeCallbacks(frameRunner);
        if (index < 0 || index >= resIds.size()) {
            return;
        }

        currentIndex = index;
        setImageResource(resIds.get(index));
    }

    public void startAnimation() {
        removeCallbacks(frameRunner);
        post(frameRunner);
    }
}
