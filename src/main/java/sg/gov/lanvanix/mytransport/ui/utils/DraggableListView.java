package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TouchListView whose drop listener is told only the move (from, to) of a dragged row.
 */
public class DraggableListView extends TouchListView {

	public interface DropListener {
		void onDrop(int from, int to);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(final DropListener listener) {
		super.setDropListener(listener == null ? null : new TouchListView.DropListener() {
			@Override
			public void onDrop(int from, int to) {
				listener.onDrop(from, to);
			}

			@Override
			public void onDragEnded() {
			}
		});
	}

	/** Stops reordering: no drag starts and no drop is reported until a listener is set again. */
	public void reset() {
		super.setDropListener(null);
		setDragListener(null);
	}
}
