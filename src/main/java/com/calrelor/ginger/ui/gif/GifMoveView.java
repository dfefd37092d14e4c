package com.calrelor.ginger.ui.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.calrelor.ginger.R;

/**
 * Plays an android.graphics.Movie scaled to fill the view. Frames advance only while not paused,
 * visible and with loops left.
 */
public class GifMoveView extends View {
    private static final String TAG = "Ginger.GifMoveView";

    /**
     * Stands in for a movie duration of 0, so the time wrap never takes a modulus of zero.
     */
    private static final int DEFAULT_DURATION = 1000;

    public interface GifMoveListener {
        void onMovieStart();

        void onFrame(int frameIndex);

        void onLoop(int loopCount);
    }

    public GifMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public GifMoveView(Context context) {
        this(context, null);
    }

    public GifMoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Movie is drawn through a software layer rather than a hardware-accelerated canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, R.style.Widget_GifView);
        // Indexes 0 and 1 follow the attribute order in R.styleable.GifView. A resource id of -1
        // means no movie is loaded here.
        resourceId = a.getResourceId(0, -1);
        paused = a.getBoolean(1, false);
        a.recycle();

        if (resourceId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(resourceId));
        }
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private Movie movie;
    private int resourceId;

    private long startTime;
    /**
     * Playback position in milliseconds, kept within the movie duration.
     */
    private int currentTime = 0;
    private float speed = 1.0f;
    /**
     * -1 loops forever and 0 stops advancing. A positive value is decremented in advanceFrame
     * whenever elapsed time passes the duration.
     */
    private int loopCount = -1;
    private int completedLoops = 0;

    private float scaleX = 1f, scaleY = 1f;
    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;

    private boolean visible = true;
    /**
     * Volatile so a setPaused call from another thread is seen by onDraw.
     */
    private volatile boolean paused = false;

    private GifMoveListener listener;

    public void setSpeed(float speed) {
        // Zero or a negative speed falls back to 1.0, since advanceFrame divides by speed.
        this.speed = speed <= 0 ? 1.0f : speed;
    }

    public void setLoopCount(int loopCount) {
        // Any negative count collapses to -1, meaning endless looping.
        this.loopCount = loopCount >= 0 ? loopCount : -1;
    }

    public boolean isLooping() {
        return loopCount != 0;
    }

    public void setCallback(GifMoveListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts playback from the start. Before layout, the width and height are 0, so onLayout
     * recomputes the scale. Math.max with 1f avoids dividing by zero.
     */
    public void setMovieResource(int movieResource) {
        this.resourceId = movieResource;
        movie = Movie.decodeStream(getResources().openRawResource(resourceId));
        startTime = 0;
        currentTime = 0;
        completedLoops = 0;
        if (movie != null) {
            scaleX = getWidth() / Math.max(movie.width(), 1f);
            scaleY = getHeight() / Math.max(movie.height(), 1f);
        } else {
            scaleX = 1;
            scaleY = 1;
        }
        invalidate();
    }

    /**
     * restartTime resumes playback at that millisecond. A value past the duration restarts at 0.
     */
    public void setMovie(Movie movie, int restartTime) {
        this.movie = movie;
        startTime = 0;
        currentTime = restartTime;
        completedLoops = 0;
        if (this.movie != null) {
            int duration = this.movie.duration();
            if (duration == 0) {
                duration = DEFAULT_DURATION;
            }

            if (currentTime > duration) {
                currentTime = 0;
            }
            scaleX = getWidth() / Math.max(this.movie.width(), 1f);
            scaleY = getHeight() / Math.max(this.movie.height(), 1f);
        } else {
            scaleX = 1;
            scaleY = 1;
        }
        invalidate();
    }

    public Movie getMovie() {
        return movie;
    }

    public void setPaused(boolean paused) {
        // Unpausing resumes at the frame shown, not where the clock has run on to, and queues the
        // redraw that onDraw stopped scheduling while paused.
        if (this.paused && !paused && startTime > 0) {
            startTime = (long) (SystemClock.uptimeMillis() - currentTime / speed);
        }
        this.paused = paused;
        if (!paused) {
            postInvalidate();
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // When paused or out of loops, the current frame is still drawn but no redraw is
            // scheduled, so the image freezes.
            if (!paused && loopCount != 0) {
                advanceFrame();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (movie != null) {
            scaleX = (right - left) / Math.max(movie.width(), 1f);
            scaleY = (bottom - top) / Math.max(movie.height(), 1f);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // No redraw is queued while hidden. The visibility callbacks below call this again to
        // restart the cycle.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void advanceFrame() {
        long now = SystemClock.uptimeMillis();
        // A startTime of 0 means not started. Back-dating the start resumes playback from
        // currentTime. For example, currentTime 500 at speed 2 sets the start 250 ms before now.
        if (startTime <= 0) {
            if (currentTime == 0) {
                startTime = now;
            } else {
                startTime = (long) (now - currentTime / speed);
            }
            if (listener != null) {
                listener.onMovieStart();
            }
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = DEFAULT_DURATION;
        }
        // Example: 300 ms elapsed at speed 2 gives currentTime 600.
        currentTime = (int) ((now - startTime) * speed);
        if (currentTime > duration) {
            if (loopCount > 0) {
                loopCount--;
            }
            completedLoops++;
            if (listener != null) {
                listener.onLoop(completedLoops);
            }
            currentTime %= duration;
            // Back-date the start again, so the next frame measures from this loop's start.
            startTime = (long) (now - currentTime / speed);
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
        // Save and restore keep the scale from leaking into the rest of the canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (listener != null) {
            // The listener receives the current time in milliseconds.
            listener.onFrame(currentTime);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The screen, view and window callbacks all overwrite visible, so the most recent one
        // wins.
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }
}
