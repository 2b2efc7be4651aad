package sg.gov.lanvanix.mytransport.view.menu;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.view.adapter.DrawableAdapter;

/**
 * A quick-action menu: items added in order, shown next to a view; choosing an item calls the
 * listener with the item's position.
 */
public abstract class ActionMenu {

	/** Told which item was chosen (its position in the order the items were added). */
	public interface ActionMenuListener {
		void onItemSelected(ActionMenu menu, int position);
	}

	protected final Context context;
	protected final List<DrawableAdapter> items = new ArrayList<DrawableAdapter>();
	protected ActionMenuListener listener;

	protected ActionMenu(Context context) {
		this.context = context;
	}

	public void addItem(DrawableAdapter item) {
		items.add(item);
	}

	public void setListener(ActionMenuListener listener) {
		this.listener = listener;
	}

	/** Shows the menu anchored to the given view. */
	public abstract void show(View anchor);

}
