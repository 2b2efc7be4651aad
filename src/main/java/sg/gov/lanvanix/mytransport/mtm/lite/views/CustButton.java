/*
 * A Button subclass whose three constructors mirror the platform's Button constructors and each
 * pass their arguments on to one private hook, which currently applies nothing.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustButton extends Button {
	public CustButton(Context context) {
		super(context);
		// Instances created in code have no attribute set, so null and a zero default style go to
		// the hook.
		initAttributes(context, null, 0);
	}

	public CustButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public CustButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	// No custom attributes are applied.
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
	}
}
