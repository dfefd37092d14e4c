/*
 * Draws a Fresco drawee through a zoom-and-pan matrix kept by a ZoomableController, and redraws
 * whenever that controller reports a change. Every touch event goes both to a GestureDetector,
 * which turns taps into a click, a double-tap zoom and a long click, and to the controller, which
 * handles pinch and drag. Before each gesture the view bounds and the fitted image bounds are
 * pushed into the controller, which clamps against them and answers canScrollHorizontally from
 * them. Touches with more than one finger stop the parent from intercepting.
 */
package com.calrelor.ginger.ui.base.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * Drawee view for the image gallery: pinch and double tap zoom through its ZoomableController,
 * a single tap is a click and a long press a long click. While the zoomed picture can still pan
 * sideways the enclosing ViewPager leaves the drag to it.
 */
public class CustomZoomableDraweeView extends GenericDraweeView {
    private static final String TAG = "Ginger.CustomZoomableDraweeView";

    private ZoomableController zoomableController;
    private GestureDetector gestureDetector;
    /**
     * Scratch rectangle reused for every bounds update to avoid allocating on each touch. Reuse is
     * fine because setViewBounds and setImageBounds copy its values.
     */
    private final RectF tmpBounds = new RectF();

    /**
     * A transform change only invalidates the view; onDraw applies the controller's matrix at draw
     * time.
     */
    private final ZoomableController.Listener transformListener = new ZoomableController.Listener() {
        @Override
        public void onTransformChanged(Matrix transform) {
            invalidate();
        }
    };

    public CustomZoomableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public CustomZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public CustomZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Every constructor ends here, so each instance starts with a fresh controller that
        // already has the listener attached.
        setDefaultZoomableController(ZoomableController.create());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, one that is not the first half of a double tap, is
                // reported as an ordinary click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The bounds are refreshed first, so the toggle clamps against the picture's
                // current fitted rectangle.
                updateBounds();
                zoomableController.toggleZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setDefaultZoomableController(ZoomableController controller) {
        if (zoomableController != null) {
            // Clearing the old controller's listener stops it from invalidating this view once it
            // has been replaced.
            zoomableController.setListener(null);
        }
        zoomableController = controller;
        zoomableController.setListener(transformListener);
    }

    /**
     * A new picture starts at its fitted size.
     */
    @Override
    public void setController(DraweeController draweeController) {
        // zoomableController stays null until init() runs, and init() runs only after the
        // superclass constructor returns. Any call made during super construction must therefore
        // skip the reset.
        if (zoomableController != null) {
            zoomableController.reset();
        }
        super.setController(draweeController);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    /**
     * The picture's fitted bounds change when it loads, so they are read again at each gesture.
     */
    private void updateBounds() {
        tmpBounds.set(0, 0, getWidth(), getHeight());
        // The view bounds are the whole view in its own coordinates, starting at 0,0.
        zoomableController.setViewBounds(tmpBounds);
        if (hasHierarchy()) {
            // Overwrites tmpBounds with the rectangle where the hierarchy draws the fitted image.
            getHierarchy().getActualImageBounds(tmpBounds);
        }
        if (tmpBounds.isEmpty()) {
            // If no usable image rectangle comes back, the full view stands in, so the
            // controller's limitTranslation still has a size to clamp against instead of skipping.
            tmpBounds.set(0, 0, getWidth(), getHeight());
        }
        zoomableController.setImageBounds(tmpBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The matrix is concatenated inside a save/restore pair, so the zoom applies only to the
        // drawee's own drawing and does not carry into later drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A parent such as ViewPager asks this before taking a horizontal drag. Answering from the
        // controller lets the zoomed image pan until its edge meets the view's edge; after that
        // the page may turn.
        return zoomableController.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Refreshing the bounds at the start of each gesture means a picture whose drawn
            // rectangle changed since layout is still clamped correctly.
            updateBounds();
        }
        ViewParent parent = getParent();
        if (parent != null && event.getPointerCount() > 1) {
            // A pinch belongs to the picture; the pager must not turn the page meanwhile.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both consumers see every event. The detector's result is ignored, and true is returned
        // so this view keeps receiving the whole gesture.
        gestureDetector.onTouchEvent(event);
        zoomableController.onTouchEvent(event);
        return true;
    }
}
