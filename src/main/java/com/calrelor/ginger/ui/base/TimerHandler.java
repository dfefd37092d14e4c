/*
 * Repeats a callback on the main looper by re-posting one delayed message after each tick that the
 * callback lets continue. start() clears any pending tick before scheduling, so only one tick
 * chain exists at a time; stop() removes it.
 */
package com.calrelor.ginger.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Calls its callback on the main thread at a fixed interval until the callback reports it is
 * done or stop() is called.
 */
public class TimerHandler extends Handler {
    public interface TimerCallback {
        /**
         * Called on every tick; returning true ends the timer.
         */
        boolean isActive();
    }

    private static final int MSG_TICK = 1;

    private final TimerCallback callback;
    private long intervalMs;

    public TimerHandler(TimerCallback callback) {
        // Bound to the main looper, so ticks run on the UI thread whichever thread constructs or
        // starts the timer.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    /**
     * Restarts the timer: pending ticks are dropped and the first new tick comes after one
     * interval.
     */
    public void start(long intervalMs) {
        this.intervalMs = intervalMs;
        removeMessages(MSG_TICK);
        sendEmptyMessageDelayed(MSG_TICK, intervalMs);
    }

    public void stop() {
        removeMessages(MSG_TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_TICK) {
            return;
        }
        if (!callback.isActive()) {
            // The chain lives only by this re-post. A true result from the callback simply posts
            // nothing, so no further call happens.
            sendEmptyMessageDelayed(MSG_TICK, intervalMs);
        }
    }
}
