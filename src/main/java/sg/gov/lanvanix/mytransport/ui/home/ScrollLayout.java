/*
 * Lays out its children side by side, each one page as wide as the layout, and moves between pages
 * by scrolling its own content. A touch goes first through onInterceptTouchEvent, which takes the
 * gesture from a child only after a clear horizontal move. It then reaches onTouchEvent, which
 * drags the content with the finger and on release calls snapToScreen. snapToScreen starts a
 * Scroller animation that computeScroll advances frame by frame. curScreen is the page index
 * shared by layout, touch and snapping, and is copied into DragState.currentPage, while
 * DragState.dragging switches interception off.
 */
package sg.gov.lanvanix.mytransport.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of the home screen: each child is one page as wide as this layout. A horizontal
 * swipe moves to the next or previous page, snapToScreen moves there directly, and the page listener
 * hears of every page change.
 */
public class ScrollLayout extends ViewGroup {

	public interface PageListener {
		void onPageChange(int page);
	}

	private final Scroller scroller;
	private PageListener pageListener;
	/**
	 * Index of the page the content rests on, or is animating towards; onLayout scrolls back to it
	 * after every layout.
	 */
	private int curScreen;
	private float downX;
	/**
	 * scrollX when the finger went down, so a move scrolls relative to where the drag began, not
	 * to page 0.
	 */
	private int downScroll;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public int getCurScreen() {
		return curScreen;
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	public void snapToScreen(int screen) {
		// Clamps to the existing pages. With no children, min gives -1 and max lifts it to 0.
		int target = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = target * getWidth() - getScrollX();
		// Duration is |dx| ms. For example, width 1080, scrollX 1300 and target 1 give dx = -220,
		// a 220 ms scroll back to x 1080.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		boolean changed = target != curScreen;
		curScreen = target;
		DragState.currentPage = target;
		invalidate();
		if (changed && pageListener != null) {
			pageListener.onPageChange(target);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame, so computeScroll runs again until the Scroller reports it
			// has finished.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i always sits at x = i * width, so a GONE child still holds its slot and
				// page indexes stay equal to child indexes.
				child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
			}
		}
		scrollTo(curScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (DragState.dragging) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downScroll = getScrollX();
		}
		// Records the down position here too, because once a child takes the DOWN event,
		// onTouchEvent never sees it. The threshold is 20 dp, e.g. 40 px at density 2.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScroll = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Follows the finger with no limit, so the edge pages can be dragged past; the snap on
			// release brings them back.
			scrollTo(downScroll + (int) (downX - event.getX()), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = downX - event.getX();
			// A quarter of the width in integer pixels, e.g. 270 px at width 1080. A shorter swipe
			// snaps back to the current page.
			if (moved > getWidth() / 4) {
				snapToScreen(curScreen + 1);
			} else if (-moved > getWidth() / 4) {
				snapToScreen(curScreen - 1);
			} else {
				snapToScreen(curScreen);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
