package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView runs its marquee only while focused or selected. The overrides below make both hold for
 * every instance.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	// Focus changes are ignored and the view always reports itself focused and selected,
	// so the marquee keeps running.
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	public boolean isSelected() {
		return true;
	}

}
