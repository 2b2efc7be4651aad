package sg.gov.lanvanix.mytransport.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.view.adapter.DrawableAdapter;

/**
 * The quick-action menu as a popup window below its anchor: one row per item with the item's
 * icon and title. Tapping a row closes the popup and reports the row's position.
 */
public class ActionBarMenu extends ActionMenu {

	private PopupWindow popup;

	public ActionBarMenu(Context context) {
		super(context);
	}

	@Override
	public void show(View anchor) {
		dismiss();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.size(); i++) {
			DrawableAdapter item = items.get(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(Color.BLACK);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
			row.setCompoundDrawablePadding(pad);
			row.setPadding(pad, pad, pad * 2, pad);
			final int position = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// the listener set at this moment is told (callers replace it per row)
					if (listener != null) {
						listener.onItemSelected(ActionBarMenu.this, position);
					}
				}
			});
			list.addView(row);
		}
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor);
	}

	private void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
