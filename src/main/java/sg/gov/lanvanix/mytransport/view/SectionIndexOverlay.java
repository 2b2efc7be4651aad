/*
 * Draws a section index strip along a ListView's right edge and moves the list when the strip is
 * touched or dragged. While a drag is active, the selected section's label is drawn enlarged in
 * the centre. Visibility is a four-state fade (IDLE, SHOWING, VISIBLE, HIDING) stepped by Handler
 * messages with what 0, which adjust alpha and invalidate the list. The host view must call
 * onSizeChanged before draw or onTouchEvent, because bounds is created there. It must also forward
 * its draw and touch calls.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SectionIndexOverlay {

	private static final int IDLE = 0;
	private static final int SHOWING = 1;
	private static final int VISIBLE = 2;
	private static final int HIDING = 3;

	private int state = IDLE;
	private float alpha;
	private float density;
	private float scaledDensity;
	private int viewWidth;
	private int viewHeight;
	private RectF bounds;
	private float columnWidth;
	private float padding;
	private float margin;
	private int selectedIndex = -1;
	private boolean dragging = false;
	private ListView listView = null;
	private SectionIndexer indexer = null;
	private String[] sections = null;

	public SectionIndexOverlay(final Context context, final ListView listView) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		this.listView = listView;

		setAdapter(this.listView.getAdapter());

		columnWidth = 20 * density;
		padding = 10 * density;
		margin = 5 * density;
	}

	/**
	 * Each message is one animation frame. In SHOWING, alpha closes 20% of the gap to 1 every 10
	 * ms (0, 0.2, 0.36, 0.488…) and passes 0.9 after 11 frames. The frame still scheduled after
	 * switching to VISIBLE lands in the VISIBLE case, which starts HIDING. HIDING waits 3 s, then
	 * shrinks alpha by 20% per frame until it drops below 0.1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (state) {
			case IDLE:
				break;
			case SHOWING:
				alpha += (1 - alpha) * 0.2;
				if (alpha > 0.9) {
					alpha = 1;
					setState(VISIBLE);
				}

				listView.invalidate();
				scheduleFrame(10);
				break;
			case VISIBLE:
				setState(HIDING);
				break;
			case HIDING:
				alpha -= alpha * 0.2;
				if (alpha < 0.1) {
					alpha = 0;
					setState(IDLE);
				}

				listView.invalidate();
				scheduleFrame(10);
				break;
			}

		}

	};

	/**
	 * Maps y to an equal-height slot between the paddings; y in the top or bottom padding clamps
	 * to the first or last section. Example: top 10, height 400, padding 10, 4 sections gives
	 * slots of 95, so y 120 becomes (120−20)/95 = 1.
	 */
	private int getSectionForY(final float y) {
		if (sections == null || sections.length == 0) {
			return 0;
		} else if (y < bounds.top + padding) {
			return 0;
		} else if (y >= bounds.top + bounds.height() - padding) {
			return sections.length - 1;
		} else {
			return (int) ((y - bounds.top - padding) / ((bounds.height() - padding * 2) / sections.length));
		}
	}

	private void setState(final int state) {
		if (state < IDLE || state > HIDING)
			return;

		this.state = state;

		switch (this.state) {
		case IDLE:
			handler.removeMessages(0);
			break;
		case SHOWING:
			alpha = 0;
			scheduleFrame(0);
			break;
		case VISIBLE:
			handler.removeMessages(0);
			break;
		case HIDING:
			alpha = 1;
			scheduleFrame(3000);
			break;
		}
	}

	/**
	 * Removing pending messages first keeps at most one frame queued.
	 */
	private void scheduleFrame(final long delay) {
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}

	private boolean containsPoint(final float x, final float y) {
		// There is no right-edge test, so touches in the padding to the right of the strip also
		// count.
		return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
	}

	public void show() {
		// From HIDING this restarts the 3 s wait at full alpha; in SHOWING or VISIBLE it does
		// nothing.
		if (state == IDLE)
			setState(SHOWING);
		else if (state == HIDING)
			setState(HIDING);
	}

	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		viewWidth = w;
		viewHeight = h;

		// With density 2 (column 40, padding 20) and w 720, the strip spans x 660 to 700.
		bounds = new RectF(viewWidth - padding - columnWidth, padding, viewWidth - padding, h - padding);
	}

	public void draw(final Canvas canvas) {
		if (state == IDLE)
			return;

		Paint background = new Paint();
		background.setColor(Color.BLACK);
		background.setAlpha((int) (64 * alpha));
		background.setAntiAlias(true);
		canvas.drawRoundRect(bounds, 5 * density, 5 * density, background);

		if (sections != null && sections.length > 0) {
			if (selectedIndex >= 0) {
				Paint selectedBackground = new Paint();
				selectedBackground.setColor(Color.BLACK);
				selectedBackground.setAlpha(96);
				selectedBackground.setAntiAlias(true);
				selectedBackground.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				Paint selectedText = new Paint();
				selectedText.setColor(Color.WHITE);
				selectedText.setAntiAlias(true);
				selectedText.setTextSize(50 * scaledDensity);

				float width = selectedText.measureText(sections[selectedIndex]);
				// The popup is a square sized from the font's line height plus two margins; the
				// text width is used only to centre the label horizontally.
				float size = 2 * margin + selectedText.descent() - selectedText.ascent();
				RectF rect = new RectF((viewWidth - size) / 2, (viewHeight - size) / 2, (viewWidth - size) / 2 + size, (viewHeight - size) / 2 + size);

				canvas.drawRoundRect(rect, 5 * density, 5 * density, selectedBackground);
				canvas.drawText(sections[selectedIndex], rect.left + (size - width) / 2 - 1, rect.top + margin - selectedText.ascent() + 1, selectedText);
			}

			Paint text = new Paint();
			text.setColor(Color.WHITE);
			text.setAlpha((int) (255 * alpha));
			text.setAntiAlias(true);
			text.setTextSize(12 * scaledDensity);

			float height = (bounds.height() - padding * 2) / sections.length;
			// Ascent is negative, so subtracting it moves the baseline down to vertically centre
			// each label in its slot.
			float marginy = (height - (text.descent() - text.ascent())) / 2;
			for (int i = 0; i < sections.length; i++) {
				final float paddingx = (columnWidth - text.measureText(sections[i])) / 2;
				canvas.drawText(sections[i], bounds.left + paddingx, bounds.top + padding + i * height + marginy - text.ascent(), text);
			}
		}
	}

	/**
	 * An adapter that is not a SectionIndexer leaves the previous indexer and sections unchanged.
	 * The cast requires the returned array's runtime type to be String[].
	 */
	public void setAdapter(final Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			this.indexer = (SectionIndexer) adapter;
			this.sections = (String[]) ((SectionIndexer) adapter).getSections();
		}
	}

	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state != IDLE) {
				if (containsPoint(event.getX(), event.getY())) {
					// VISIBLE does not touch alpha, so a press during a fade keeps the current
					// alpha until release resets it to 1 in HIDING.
					setState(VISIBLE);

					dragging = true;
					selectedIndex = getSectionForY(event.getY());
					listView.setSelection(indexer.getPositionForSection(selectedIndex));
					return true;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				if (containsPoint(event.getX(), event.getY())) {
					selectedIndex = getSectionForY(event.getY());
					listView.setSelection(indexer.getPositionForSection(selectedIndex));
				}
				// A move outside the strip keeps the last selection but is still consumed, so the
				// list does not scroll during a drag.
				return true;
			}

			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				selectedIndex = -1;
			}

			if (state == VISIBLE)
				setState(HIDING);

			break;
		}

		// Touches in IDLE or outside the strip return false and reach the list.
		return false;
	}

	public void hide() {
		if (state == VISIBLE)
			setState(HIDING);
	}

}
