/*
 * A vertical sliding layout with three children found by id: a top area, a draggable header and a
 * list below it. The header rests a third of the way down. Dragging it through ViewDragHelper
 * makes onViewPositionChanged store the shift in slideOffset and request a layout, and onLayout
 * then places all children from that offset. On release the header settles either at its resting
 * place or one slideRange lower, and computeScroll drives that animation. The optional
 * SlideListener is notified from onLayout.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

import sg.gov.lanvanix.mytransport.R;

public class SliderLayout extends ViewGroup {

    private SlideListener slideListener;

    private View listView;
    private View headerView;
    private View topView;

    private ViewDragHelper dragHelper;

    /**
     * The distance the header can travel, recomputed on every layout: height minus header height
     * minus the top third, e.g. 900 - 100 - 300 = 500 px.
     */
    private int slideRange;

    private float downX;
    private float downY;

    /**
     * Offset divided by slideRange; on release it decides which end the header settles at.
     */
    private float slideRatio;

    /**
     * How far the header sits below its resting place at a third of the height; 0 means collapsed.
     */
    private int slideOffset;

    private MapView mapView;

    public interface SlideListener {
        void onSlide(int slideOffset, boolean slideOutside);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
    }

    public SliderLayout(Context context) {
        super(context);

        initDragHelper(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDragHelper(context);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDragHelper(context);
    }

    private void initDragHelper(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;

        // A sensitivity of 2 halves the helper's touch slop. The minimum fling velocity of 400
        // dp/s is converted to pixels, e.g. 800 px/s at density 2.
        dragHelper = ViewDragHelper.create(this, 2f, new DragCallback());
        dragHelper.setMinVelocity(400 * density);
    }

    /**
     * Adds this layout's screen position to the touch point, then tests the result against the
     * view's screen rectangle. For example, with the layout at screen y 200, a touch at y 50 is
     * tested as 250.
     */
    private boolean isTouchInView(View view, int x, int y) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);

        int parentLocation[] = new int[2];
        getLocationOnScreen(parentLocation);

        x += parentLocation[0];
        y += parentLocation[1];

        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    @Override
    public void computeScroll() {
        // Keeps posting frames while the helper settles after a release; without this the header
        // would not animate to its target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        // These ids are required: onLayout and the drag callback use all three views without null
        // checks.
        headerView = findViewById(R.id.viewHeader);
        listView = findViewById(R.id.viewExpList);
        topView = findViewById(R.id.viewTop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        int action = MotionEventCompat.getActionMasked(ev);

        // Only ACTION_DOWN takes this branch. It records the down point and intercepts when the
        // helper asks to or the touch lands on the header. Every other action cancels the helper
        // and falls back to the default ViewGroup decision.
        if (action == 0) {
            if (action == 3 || action == 1) {
                dragHelper.cancel();
            } else {
                float x = ev.getX();
                float y = ev.getY();
                boolean headerIntercept = false;
                switch (action) {
                    case 2:
                        float dx = Math.abs(x - downX);
                        float dy = Math.abs(y - downY);

                        if (dy > dragHelper.getTouchSlop() && dx > dy) {
                            dragHelper.cancel();
                            return intercept;
                        }
                        break;

                    case 0:
                        downX = x;
                        downY = y;

                        headerIntercept = dragHelper.isViewUnder(headerView, (int) x, (int) y);
                        break;
                }

                intercept = dragHelper.shouldInterceptTouchEvent(ev) || headerIntercept;
            }
        } else {
            dragHelper.cancel();
            intercept = super.onInterceptTouchEvent(ev);
        }

        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getHeight();

        slideRange = height - headerView.getMeasuredHeight()  - (height / 3);

        // The top view spans the first third plus the offset, the header sits directly below it,
        // and the list fills the rest, so the list shrinks as the header moves down.
        topView.layout(0, 0, r, (height / 3) + slideOffset);

        headerView.layout(0, (height / 3) + slideOffset, r,
                (height / 3) + slideOffset + headerView.getMeasuredHeight());

        int top = (height / 3) + slideOffset + headerView.getMeasuredHeight();

        listView.layout(0, top, r, height);

        // An attached map gets the same bounds as the top view.
        if (mapView != null) {
            mapView.layout(0, 0, r, (height / 3) + slideOffset);
        }

        // A changed layout always reports onSlide. Otherwise, offset 0 reports collapse, an offset
        // equal to slideRange reports expansion, and offsets above 0 and below a third of the
        // height report onSlide; other offsets report nothing.
        if (slideListener != null) {
            if (changed) {
                slideListener.onSlide(slideOffset, changed);
            } else if (slideOffset == 0) {
                slideListener.onPanelCollapsed(SliderLayout.this);
            } else if (slideOffset == slideRange) {
                slideListener.onPanelExpanded(SliderLayout.this);
            } else if (slideOffset > 0 && slideOffset < (height / 3)) {
                slideListener.onSlide(slideOffset, changed);
            }
        }
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Each child is measured with this layout's own specs, and the layout takes the full spec
        // sizes.
        super.onMeasure(wSpec, hSpec);

        measureChildren(wSpec, hSpec);

        int width = MeasureSpec.getSize(wSpec);
        int height = MeasureSpec.getSize(hSpec);

        setMeasuredDimension(resolveSizeAndState(width, wSpec, 0),
                resolveSizeAndState(height, hSpec, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the helper first, so a drag on the header keeps tracking after
        // interception.
        dragHelper.processTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        boolean headerIntercept = dragHelper.isViewUnder(headerView, (int) x, (int) y);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_UP:

                float dx = x - downX;
                float dy = y - downY;

                int slop = dragHelper.getTouchSlop();

                break;
        }

        // The event is consumed only over the header or the list; touches on the top area return
        // false.
        return (headerIntercept && isTouchInView(headerView, (int) x, (int) y)) || isTouchInView(listView, (int) x, (int) y);
    }

    public void setMapView(MapView mapsView) {
        this.mapView = mapsView;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public void onViewDragStateChanged(int state) {

            System.out.println("State changed");

        }

        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel) {
            int height = getHeight();
            int top = getPaddingTop();

            // Any downward velocity, or a stop after more than 40% of the range, settles one
            // slideRange lower; otherwise the header returns to its resting top. For example, with
            // height 900, range 500 and no padding, a stop at ratio 0.5 settles at 800 and an
            // upward fling settles at 300.
            if (yVel > 0 || (yVel == 0 && slideRatio > .4f)) {
                top += slideRange;
            }

            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top + (height / 3));

            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            final int height = getHeight();

            // Derived from the header's new top, so the next layout pass moves every child to
            // match.
            slideOffset = top - (height / 3);

            slideRatio = (float) (top - (height / 3)) / (float) slideRange;

            // The header is kept unscaled and the list fully opaque at every position.
            headerView.setPivotX(headerView.getWidth());
            headerView.setPivotY(headerView.getHeight());
            headerView.setScaleX(1f);
            headerView.setScaleY(1f);

            // Set opacity of list
            listView.setAlpha(1f);

            requestLayout();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the header can be dragged; drags on other children never start.
            return child == headerView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Clamps the header's top between the top padding and the height minus the header's
            // height and bottom padding, e.g. 0 to 900 - 100 - 0 = 800.
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - headerView.getHeight() - headerView.getPaddingBottom();

            return Math.min(Math.max(top, topBound), bottomBound);
        }

    }
}
