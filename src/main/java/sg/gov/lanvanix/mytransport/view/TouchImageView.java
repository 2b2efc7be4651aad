/*
 * Zooms an image with a pinch and pans it with one finger through one shared Matrix that is set as
 * the image matrix. Whenever the drawable or the view size changes, fit() resets that matrix to a
 * centred fitted scale and sets zoom back to 1. Each pinch or move changes the matrix, then
 * keepInside() shifts it via offset() so the image covers the view on each larger axis and is
 * centred on each smaller one.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (from the fitted size up to the maximum zoom) and
 * pan with one finger while zoomed; the image is kept inside the view.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    /**
     * Zoom as a multiple of the fitted scale; the matrix itself holds the on-screen scale.
     */
    private float zoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the zoom and rescales the step to land exactly on the limit: at zoom 2.8,
                // maxZoom 3 and factor 1.5, target is 3 and factor becomes 3/2.8, about 1.07.
                float target = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
                factor = target / zoom;
                zoom = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    /** The largest zoom, as a multiple of the fitted size. */
    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the image to fit the view, centred, and resets the zoom. */
    private void fit() {
        Drawable d = getDrawable();
        // Before layout, or for a drawable with no intrinsic size, nothing is fitted;
        // onSizeChanged calls fit again once the view has a size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: an 800x400 image in a 400x400 view gets scale 0.5, becomes 400x200 and is moved
        // down by (400-200)/2 = 100.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2f, (getHeight() - scale * d.getIntrinsicHeight()) / 2f);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Moves the image back so that it covers the view where it is larger, and is centred where smaller. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
        float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        float dx = offset(v[Matrix.MTRANS_X], width, getWidth());
        float dy = offset(v[Matrix.MTRANS_Y], height, getHeight());
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift for one axis. Example: with view 400, content 800 at trans -500 ends at
     * 300, so it returns 100 to put that edge on the view's edge.
     */
    private static float offset(float trans, float content, float view) {
        if (content <= view) {
            return (view - content) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + content < view) {
            return view - trans - content;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so that isInProgress() is current for the move
        // check.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                keepInside();
            }
            // Updated even while pinching, so a pan after a pinch starts from the current finger
            // position and does not jump.
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The finger still down becomes the pan origin: index 1 if the first pointer lifted,
            // else 0.
            int up = event.getActionIndex() == 0 ? 1 : 0;
            last.set(event.getX(up), event.getY(up));
            break;
        default:
            break;
        }
        return true;
    }
}
