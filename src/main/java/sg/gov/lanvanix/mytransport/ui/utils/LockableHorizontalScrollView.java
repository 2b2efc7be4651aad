package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Starts locked, so nothing scrolls until setIsScrollable(true) is called.
	 */
	private boolean scrollable = false; 
	
	public LockableHorizontalScrollView(Context context) {
		super(context);
	}

	public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

	public boolean getIsScrollable() {
		return scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While unlocked, the scroll view's own touch handling runs on the intercepted event.
		// While locked, nothing is intercepted, so children get the events.
		if (scrollable)
            return super.onTouchEvent(ev);
        else
            return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch, locked or not.
		return true;
	}

	public void setIsScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
	
}
