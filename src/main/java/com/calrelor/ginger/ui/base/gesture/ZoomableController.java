/*
 * Keeps one Matrix that maps the fitted picture into the view, and updates it from touch events
 * and double taps. onTouchEvent averages the active pointers into a centre and a mean spread. On
 * each move it scales by the change in spread around the centre and translates by the centre's
 * movement. limitTranslation then pushes the picture back so it covers the view, or is centred on
 * any axis where it is smaller. Image and view bounds must be set by the owning view for the
 * clamping and canScrollHorizontally to work, and every change is reported to the listener.
 */
package com.calrelor.ginger.ui.base.gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Zoom and pan state of an image view: pinch scales around the fingers' centre, one or more
 * fingers pan, and the picture is kept covering the view (or centred where it is smaller). The
 * scale stays between the fitted size and maxScale times it.
 */
public class ZoomableController {
    private static final String TAG = "Ginger.ZoomableController";

    /**
     * The fitted size; pinching never drives the x scale below this.
     */
    private static final float MIN_SCALE = 1.0f;
    /**
     * Tolerance in view coordinates for the edge tests, so a picture resting on an edge, give or
     * take rounding, does not count as scrollable.
     */
    private static final float EPSILON = 0.5f;

    public interface Listener {
        void onTransformChanged(Matrix transform);
    }

    /**
     * Owned and changed in place. getTransform returns this same instance, so holders see later
     * changes without asking again.
     */
    private final Matrix transform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final RectF tmpRect = new RectF();
    private final float[] tmpValues = new float[9];
    /**
     * Upper scale limit relative to the fitted size; the default of 2 allows at most double size.
     */
    private float maxScale = 2.0f;
    private Listener listener;

    /** Centre and span of the touching fingers at the last event; span is 0 with one finger. */
    private float lastX;
    private float lastY;
    private float lastSpan;

    public static ZoomableController create() {
        return new ZoomableController();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The fitted picture's bounds in view coordinates, before any zoom.
     */
    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
    }

    public Matrix getTransform() {
        return transform;
    }

    public float getScale() {
        transform.getValues(tmpValues);
        // Only the x scale is read. Pinch and toggle always scale both axes by the same factor, so
        // it stands for y as well.
        return tmpValues[Matrix.MSCALE_X];
    }

    public boolean isZoomed() {
        // The small margin keeps rounding left after pinching back down from reading as still
        // zoomed.
        return getScale() > MIN_SCALE + 0.01f;
    }

    public void reset() {
        transform.reset();
        notifyChanged();
    }

    /**
     * Double tap: back to the fitted size when zoomed, else to maxScale around the point.
     */
    public void toggleZoom(float x, float y) {
        if (isZoomed()) {
            transform.reset();
        } else {
            // Example with maxScale 2: a double tap at (100, 200) doubles everything around that
            // point while the point itself stays put, before the edge clamping shifts the picture.
            // A second double tap returns to the identity matrix.
            transform.setScale(maxScale, maxScale, x, y);
            limitTranslation();
        }
        notifyChanged();
    }

    /**
     * True while the zoomed picture reaches past the view's left (direction &lt; 0) or right
     * (direction &gt; 0) edge, so a horizontal drag pans it instead of turning the page.
     */
    public boolean canScrollHorizontally(int direction) {
        // The picture's current on-screen rectangle: the fitted bounds mapped through the
        // transform.
        transform.mapRect(tmpRect, imageBounds);
        if (direction < 0) {
            // Example: with the view at 0..1080 and the zoomed picture at -300..1860, the left
            // test is true because -300 < -0.5, and the right test is true because 1860 > 1080.5.
            return tmpRect.left < viewBounds.left - EPSILON;
        }
        return tmpRect.right > viewBounds.right + EPSILON;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger that is lifting no longer counts towards the centre and span.
        int skip = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        // During ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped
        // here. The centre then already matches the remaining fingers, and the next move does not
        // jump.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Guards against dividing by zero if every pointer is skipped; the last centre and span
        // then stay unchanged.
        if (count == 0) {
            return true;
        }
        float x = sumX / count;
        float y = sumY / count;
        // A single finger gives span 0, which later turns off scaling and leaves pure panning.
        float span = 0;
        if (count > 1) {
            float sumDist = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skip) {
                    // The span is the mean distance of the fingers from the centre; for example,
                    // two fingers 200 px apart give a span of 100.
                    sumDist += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
                }
            }
            span = sumDist / count;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Both spans must be non-zero. When a second finger lands, that event only records
                // the new span, so scaling starts from the next move.
                if (span > 0 && lastSpan > 0) {
                    float scale = getScale();
                    float factor = span / lastSpan;
                    // The factor is clamped so the total scale stays in range.
                    factor = Math.max(MIN_SCALE / scale, Math.min(maxScale / scale, factor));
                    // Scaling about the finger centre keeps the point under the fingers fixed.
                    // Example with maxScale 2 at scale 1.5: a raw factor of 2 is cut to about
                    // 1.33, which lands exactly on 2, and a raw factor of 0.5 is raised to about
                    // 0.67, which lands on 1.
                    transform.postScale(factor, factor, x, y);
                }
                // The centre's movement since the last event pans the picture. Because lastX and
                // lastY are refreshed on down and on finger changes, the first move after them
                // pans only by real movement.
                transform.postTranslate(x - lastX, y - lastY);
                // Clamping after both steps means a pinch that would open a gap at an edge is
                // pulled back within the same event.
                limitTranslation();
                notifyChanged();
                break;
            default:
                // Down, up and finger changes only restart the tracking.
                break;
        }
        // Updated for every action, down and up included, so each gesture and each finger change
        // starts from the current centre and span.
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    private void limitTranslation() {
        // With no image bounds there is nothing to clamp against, so the transform is left as it
        // is.
        if (imageBounds.isEmpty()) {
            return;
        }
        transform.mapRect(tmpRect, imageBounds);
        float dx = offset(tmpRect.left, tmpRect.right, viewBounds.left, viewBounds.right);
        float dy = offset(tmpRect.top, tmpRect.bottom, viewBounds.top, viewBounds.bottom);
        if (dx != 0 || dy != 0) {
            transform.postTranslate(dx, dy);
        }
    }

    /**
     * The shift that centres a picture narrower than the view, or pulls a wider one back so no
     * gap shows at either edge.
     */
    private static float offset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        float imageSize = imageEnd - imageStart;
        float viewSize = viewEnd - viewStart;
        if (imageSize <= viewSize) {
            // Example: with the view at 0..1000 and the picture at 100..700, the shift is 500 -
            // 400 = 100, which centres the picture at 200..800.
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        }
        if (imageStart > viewStart) {
            // Example: with the view at 0..1000 and the picture at 50..1550, a gap shows on the
            // left, so the picture moves by -50 to 0..1500.
            return viewStart - imageStart;
        }
        if (imageEnd < viewEnd) {
            // Example: with the picture at -800..700, a gap shows on the right, so the picture
            // moves by 300 to -500..1000.
            return viewEnd - imageEnd;
        }
        return 0;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }
}
