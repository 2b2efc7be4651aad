/*
 * A ListView that can paint a SectionIndexOverlay over its rows and route touches to it. The
 * overlay exists only while fast scroll is enabled: setFastScrollEnabled creates or drops it.
 * draw, onSizeChanged, setAdapter and onTouchEvent each forward to the overlay when it is present,
 * and a fling seen in onTouchEvent calls its show.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Implements a ListView with a SectionIndexOverlay
 */
public class IndexableListView extends ListView {

    /**
     * Replaces the platform's fast-scroll state: both the setter and the getter use only this
     * field and never call super.
     */
    private boolean fastScrollEnabled = false;

    private SectionIndexOverlay  scroller = null;

    private GestureDetector gestureDetector = null;

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context) {
        super(context);
    }

    /**
     * @see android.widget.ListView#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first so the overlay paints on top of them.
        super.draw(canvas);

        // Overlay index bar
        if (scroller != null)
            scroller.draw(canvas);
    }

    /**
     * @see android.widget.ListView#isFastScrollEnabled()
     */
    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }


    /**
     * Returning true for every event means child views never receive touches directly; all events
     * arrive at this view's onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev ) {
        return true;
    }

    /**
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (scroller != null)
            scroller.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept ListView's touch event
        if (scroller != null && scroller.onTouchEvent(ev))
            return true;

        // The detector is created on the first touch and then reused; the only behaviour it adds
        // is showing the overlay on a fling.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onFling(MotionEvent e1,
                                MotionEvent e2, float velocityX,
                                float velocityY) {

                            if (scroller != null)
                                scroller.show();
                            return super.onFling(e1, e2, velocityX, velocityY);
                        }
                    });
        }

        // The detector only watches the event; ListView still handles it afterwards, so normal
        // scrolling continues.
        gestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);
    }

    /**
     * The overlay is given the adapter only if it already exists, so fast scroll has to be enabled
     * before setAdapter for the overlay to get it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (scroller != null)
            scroller.setAdapter(adapter);
    }

    /**
     * @see android.widget.ListView#setFastScrollEnabled(boolean)
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;

        if (fastScrollEnabled) {
            if (scroller == null) {
                scroller = new SectionIndexOverlay(getContext(), this);
            }
        } else {
            // The overlay is hidden before the reference is cleared; after that, draw and the
            // touch paths no longer reach it.
            if (scroller != null) {
                scroller.hide();
                scroller = null;
            }
        }
    }
}
