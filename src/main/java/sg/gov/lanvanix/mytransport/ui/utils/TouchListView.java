package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import sg.gov.lanvanix.mytransport.ViewAttributes;

/**
 * A ListView whose rows can be reordered by dragging. A row counts as draggable only if it
 * contains the view with dragHandleId. Dragging runs only while a drag or drop listener is set.
 */
public class TouchListView extends ListView {

	private int dragPos; // which item is being dragged
	private int srcPos; // where was the dragged item originally
	private int itemHeight = -1;
	private int spaceHeight = -1;
	private int touchOffsetY; // going to save the Y offset from the top of the
								// item
	private int rawOffsetY; // Y difference between screen coordinates and raw
							// coordinates
	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private DragListener dragListener;
	private DropListener dropListener;
	private int dragHandleId = -1;

	private int upperBound;
	private int lowerBound;
	private int listHeight;
	private final int touchSlop;
	private int backgroundColor = Color.TRANSPARENT;

	private int removeMode = -1; // -1 when no remove mode is set
	private Rect hitRect = new Rect();
	private Bitmap dragBitmap;

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					ViewAttributes.Styleable.TouchListView, 0, 0);
			// Styled attribute indices 0 to 4 are item height, space height, handle id, background
			// colour and remove mode. Space height defaults to the item height.
			itemHeight = a.getDimensionPixelSize(0, 0);
			// 0 will be default if not specified in attrs.xml
			spaceHeight = a.getDimensionPixelSize(1, itemHeight);
			dragHandleId = a.getResourceId(2, -1);
			// TRANSPARENT will be default if not specified in attrs.xml
			backgroundColor = a.getColor(3, Color.TRANSPARENT);

			removeMode = a.getInt(4, -1);
			a.recycle();
		}
	}

	/*
	 * pointToPosition() doesn't consider invisible views, but we need to, so
	 * implement a slightly different version.
	 */
	private int pointToDropPosition(int y) {
		// Drop slot for a finger at y. Example: y=250, touchOffsetY=30, itemHeight=80 gives
		// adjustedY=180. A hit at or above the source row maps one slot further down. Above the
		// list it maps to 0, and below all rows it stays -1.
		int adjustedY = y - touchOffsetY - (itemHeight / 2);
		int pos = getPositionAt(0, adjustedY);
		if (pos >= 0) {
			if (pos <= srcPos) {
				pos += 1;
			}
		} else if (adjustedY < 0) {
			pos = 0;
		}
		return pos;
	}

	/**
	 * Scans children from last to first and reuses hitRect. Returns an adapter position, or -1
	 * when no child contains the point.
	 */
	private int getPositionAt(int x, int y) {
		int firstVisPos = getFirstVisiblePosition();
		Rect rect = hitRect;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View item = getChildAt(i);
			item.getHitRect(rect);
			if (rect.contains(x, y)) {
				return firstVisPos + i;
			}
		}
		return -1;
	}

	/**
	 * Resets every draggable child to itemHeight and makes it visible. The loop ends once no child
	 * remains, calling onDragEnded when a dropListener is set.
	 */
	private void restoreItemViews() {
		int i = 0;
		while (true) {
			View item = getChildAt(i);
			if (item == null) {
				layoutChildren();
				item = getChildAt(i);
				if (item == null) {
					if (dropListener != null) {
						dropListener.onDragEnded();
					}
					return;
				}
			}
			if (isDraggable(item)) {
				ViewGroup.LayoutParams params = item.getLayoutParams();
				params.height = itemHeight;
				item.setLayoutParams(params);
				item.setVisibility(View.VISIBLE);
			}

			int firstVisPos = getFirstVisiblePosition();
			if (firstVisPos >= srcPos) {
				setSelectionFromTop(firstVisPos, getChildAt(0).getTop() + itemHeight); // Moves selection downwards by item height
			}
			
			i++;
		}
	}

	/**
	 * Any earlier drag view is removed first. Window y is the screen position of the row top, so
	 * the finger keeps its spot on the image. Example: y=250, touchOffsetY=30, rawOffsetY=120
	 * gives 340.
	 */
	private void createDragView(Bitmap bitmap, int x, int y) {
		destroyDragView();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x;
		windowParams.y = y - touchOffsetY + rawOffsetY;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is not touchable, so moves keep reaching this list underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setBackgroundColor(backgroundColor);
		v.setImageBitmap(bitmap);
		// The bitmap is now owned here and is recycled by destroyDragView.
		this.dragBitmap = bitmap;

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragView = v;
	}

	/**
	 * The source row stays invisible while the target is the source, and is otherwise shrunk to 1
	 * px. The target row gets spaceHeight, except at the last position. Non-draggable children are
	 * left unchanged.
	 */
	private void refreshDragLayout() {
		// Where we would drop the selected items but not currently animating until after lifting our finger.
		int childnum = dragPos - getFirstVisiblePosition();
		// If after the originial position we add 1 so that the original item is hidden (invisible).
		if (dragPos > srcPos) {
			childnum++;
		}
	
		final View first = getChildAt( srcPos - getFirstVisiblePosition() );
		int i = 0;
		while (true) {
			final View child = getChildAt(i);
			if (child == null) {
				layoutChildren();
				break;
			}
			int height = itemHeight;
			int visibility = View.VISIBLE;
			
			if (child.equals(first)) {
				if (dragPos == srcPos) {
					visibility = View.INVISIBLE;
				} else {
					height = 1;
				}
			} else if (i == childnum && dragPos < getCount() - 1) {
				height = spaceHeight;
			}
			
			if (isDraggable(child)) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				params.height = height;
	
				child.setLayoutParams(params);
				child.setVisibility(visibility);
			}
			i++;
		}
	}

	/**
	 * Once the finger crosses a third of the list, that bound snaps from its initial slop-adjusted
	 * value to the third. Example: listHeight 900 gives 300 and 600.
	 */
	private void updateScrollBounds(int y) {
		if (y >= listHeight/3 && upperBound != listHeight/3) {
			upperBound = listHeight / 3;
		}
		if (y <= listHeight*2/3 && lowerBound != listHeight*2/3) {
			lowerBound = listHeight * 2 /3;
		}
	}
	
	/**
	 * Only y follows the finger. In a remove mode, x fades the image. SINGLE fades right of centre
	 * and MULTIPLE fades left of centre. Example: width 400 and x=300 give alpha 0.5.
	 */
	private void moveDragView(int x, int y) {
		int width = dragView.getWidth();
		if (removeMode == ListView.CHOICE_MODE_SINGLE) {
			float alpha = 1;
			if (x > width / 2) {
				alpha = ((float) (width - x)) / (width / 2);
			}
			windowParams.alpha = alpha;
		} else if (removeMode == ListView.CHOICE_MODE_MULTIPLE) {
			float alpha = 1;
			if (x < width / 2) {
				alpha = ((float) x) / (width / 2);
			}
			windowParams.alpha = alpha;
		}
		windowParams.y = y - touchOffsetY + rawOffsetY;
		windowManager.updateViewLayout(dragView, windowParams);
	}

	/**
	 * With no drag view and no bitmap this does nothing. The bitmap must not be used afterwards.
	 */
	private void destroyDragView() {
		if (dragView != null) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}

		if (dragBitmap != null && !dragBitmap.isRecycled()) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	protected boolean isDraggable(View v) {
		// check if the item is draggable (indicated by the existence of the
		// handle) or not
		if (v.findViewById(dragHandleId) != null)
			return true;
		else
			return false;
	}

	/*
	 * Footers are unsupported with touchlistview.
	 */
	@Override
	final public void addFooterView(View v) {
		// Super is never called, so footers are never added. This only throws in a remove mode.
		if (removeMode == ListView.CHOICE_MODE_SINGLE
				|| removeMode == ListView.CHOICE_MODE_MULTIPLE) {
			throw new RuntimeException(
					"Footers are not supported with TouchListView in conjunction with remove_mode");
		}
	}

	/*
	 * Footers are unsupported with touchlistview.
	 */
	@Override
	final public void addFooterView(View v, Object data, boolean isSelectable) {
		if (removeMode == ListView.CHOICE_MODE_SINGLE
				|| removeMode == ListView.CHOICE_MODE_MULTIPLE) {
			throw new RuntimeException(
					"Footers are not supported with TouchListView in conjunction with remove_mode");
		}
	}

	/*
	 * Headers are unsupported with touchlistview.
	 */
	@Override
	final public void addHeaderView(View v) {
		throw new RuntimeException(
				"Headers are not supported with TouchListView");
	}

	/*
	 * Headers are unsupported with touchlistview.
	 */
	@Override
	final public void addHeaderView(View v, Object data, boolean isSelectable) {
		throw new RuntimeException(
				"Headers are not supported with TouchListView");
	}

	/**
	 * On ACTION_DOWN over a draggable row with x under 100, this snapshots the row, shows it as
	 * the drag view and records positions and scroll bounds.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int itemnum = pointToPosition(x, y);
					if (itemnum == AdapterView.INVALID_POSITION) {
						break;
					}
					View item = getChildAt(itemnum
							- getFirstVisiblePosition());
					if (isDraggable(item)) {
						// touchOffsetY is the finger's distance below the row top. rawOffsetY
						// converts list y to screen y.
						touchOffsetY = y - item.getTop();
						rawOffsetY = (int) ev.getRawY() - y;
	
						View dragHandle = item.findViewById(dragHandleId);
						Rect r = hitRect;	
						r.left = dragHandle.getLeft();
						r.right = dragHandle.getRight();
						r.top = dragHandle.getTop();
						r.bottom = dragHandle.getBottom();
	
						// only a touch near the left edge starts a drag
						if (x < 100) {
							item.setDrawingCacheEnabled(true);
							item.setDrawingCacheBackgroundColor(0);
							// The drawing cache is copied because it is released once caching is
							// turned off.
							Bitmap bm = Bitmap.createBitmap(item
									.getDrawingCache());
							item.setDrawingCacheEnabled(false);
							Rect r1 = new Rect();
							this.getGlobalVisibleRect(r1, null);
							createDragView(bm, r1.left, y);
							//Initilize/reset dragged item position.
							dragPos = itemnum;
							srcPos = dragPos;
							listHeight = getHeight();
							/*Calculate the top and bottom boundaries where when touched/reached autoscrolling is activated. 
							Touchslop keeps them away from the initial touch point. */
							upperBound = Math.min(y - touchSlop, listHeight / 3);
							lowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
							return false;
						}
						dragView = null;
					}
					break;
				default:
					return super.onInterceptTouchEvent(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * While a drag view exists, every event is consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ((dragListener != null || dropListener != null)
				&& dragView != null) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Rect rect = hitRect;
					dragView.getDrawingRect(rect);
					destroyDragView();
					// A drop is reported only for an in-range position. Item views are restored
					// either way.
					if (dropListener != null && dragPos >= 0
							&& dragPos < getCount()) {
						dropListener.onDrop(srcPos, dragPos);
					}
					restoreItemViews();
					break;
	
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					moveDragView(x, y);
					int movingItemNewPos = pointToDropPosition(y);
					if (movingItemNewPos >= 0) {
						/*On ACTION_DOWN the layout is always refreshed, otherwise only when the drop position changes. */
						if (action == MotionEvent.ACTION_DOWN
								|| movingItemNewPos != dragPos) {
							if (dragListener != null) {
								dragListener.onItemMoved(dragPos, movingItemNewPos);
							}
							dragPos = movingItemNewPos;
							refreshDragLayout();
						}
						updateScrollBounds(y);
						/*Scroll faster the closer the touch is to the edge of the list*/
						int scrollSpeed = 0;
						if (y > lowerBound) {
							// Example: with listHeight 900 and lowerBound 600, y above 750 scrolls
							// 16 px per event and y above 600 scrolls 4 px. Negative speeds scroll
							// up.
							scrollSpeed = y > (lowerBound + listHeight) / 2 ? 16 : 4;
						} else if (y < upperBound) {
							scrollSpeed = y < upperBound / 2 ? -16 : -4;
						}
						if (scrollSpeed != 0) {
							// Scrolls by moving the row at the list's middle up or down by
							// scrollSpeed.
							int selectedPos = pointToPosition(0, listHeight/2);
							if (selectedPos == AdapterView.INVALID_POSITION) {
								// no item at the middle of the list
								int dividerHeight = getDividerHeight();
								int virtualExtraHeightPos = 64; /*Extra 64 is to make sure 
								that selectedPos does not return an invalid item position*/
								int virtualPos = (listHeight/2) + dividerHeight + virtualExtraHeightPos;
								selectedPos = pointToPosition(0, virtualPos);
							}
							View selectedView = getChildAt(selectedPos - getFirstVisiblePosition());
							if (selectedView != null) {
								setSelectionFromTop(selectedPos, selectedView.getTop() - scrollSpeed);
							}
						}
					}
					break;

				default:
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	/**
	 * Receives old and new drop positions each time the target slot changes.
	 */
	public interface DragListener {
		void onItemMoved(int from, int to);
	}

	/**
	 * onDrop gets the source and final position. onDragEnded follows once the item views are
	 * restored.
	 */
	public interface DropListener {
		void onDrop(int from, int to);

		void onDragEnded();
	}
}
