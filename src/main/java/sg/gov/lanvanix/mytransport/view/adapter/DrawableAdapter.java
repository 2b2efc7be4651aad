package sg.gov.lanvanix.mytransport.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a quick-action menu: an icon and the title read from a string resource.
 */
public class DrawableAdapter {

	private final Drawable drawable;
	private final CharSequence title;

	public DrawableAdapter(Context context, Drawable drawable, int titleRes) {
		this.drawable = drawable;
		this.title = context.getResources().getText(titleRes);
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public CharSequence getTitle() {
		return title;
	}
}
