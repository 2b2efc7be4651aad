/*
 * Loads a drawable resource and tints it solid black with one shared filter, then passes it with
 * the text view id to DrawableAdapter.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import sg.gov.lanvanix.mytransport.view.adapter.DrawableAdapter;

public class TintedResourceAdapter extends DrawableAdapter {

	public TintedResourceAdapter(Context context,
			int resource,
			int textViewResourceId) {
		super(context, loadTintedDrawable(context, resource), textViewResourceId);
	}

	/**
	 * Multiplying each color channel by zero and adding zero makes every pixel black.
	 * LightingColorFilter leaves alpha alone, so the shape's transparency survives.
	 */
	private static final ColorFilter TINT_FILTER = new LightingColorFilter(
			Color.BLACK, Color.BLACK);

	private static Drawable loadTintedDrawable(Context c, int d) {
		Drawable dr = c.getResources().getDrawable(d);
		dr.setColorFilter(TINT_FILTER);
		return dr;
	}

}
