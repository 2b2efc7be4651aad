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
		// While unlocked, the scroll view's own interception logic decides.
		// While locked, nothing is intercepted, so children get the events.
		if (scrollable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While unlocked, the scroll view handles the touch; while locked, every touch is consumed.
		if (scrollable)
			return super.onTouchEvent(ev);
		return true;
	}

	public void setIsScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
	
}
