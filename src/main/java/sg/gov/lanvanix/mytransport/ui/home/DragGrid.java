/*
 * Lets the user long-press a module cell in a paged grid and drag a floating copy of it to reorder
 * modules. On ACTION_DOWN, onInterceptTouchEvent arms a long-click listener. The long click
 * snapshots the cell, and startDrag plays an exit animation that ends by adding the copy as an
 * ImageView to the window. onTouchEvent then moves that image through moveDragImage, which also
 * reports hot zones and turns pages. On release, drop either hands a cross-page move to
 * OnItemChangeListener or animates the swap and writes it through the adapter, with drag progress
 * shared through DragState's static fields.
 */
package sg.gov.lanvanix.mytransport.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;

public class DragGrid extends GridView {

	/**
	 * Pages turned since the drag began. It converts touch x back into the current page's
	 * coordinates, and a nonzero value at drop sends the move to itemChangeListener instead of
	 * animating it here.
	 */
	int columnShift;
	/**
	 * Consecutive move events that landed in an edge zone while no page turn was in progress.
	 */
	int pageTurnCount = 0;
	/**
	 * Whether offsetX and offsetY already hold the first-move delta of the current drag.
	 */
	boolean offsetsSet = false;
	boolean longFlag = false;

	private ViewGroup dragSource;

	/**
	 * Adapter positions of the dragged cell and of the cell under the finger at drop; toIndex
	 * starts equal to fromIndex and keeps its value when the drop lands on no cell.
	 */
	private int fromIndex;
	private int toIndex;

	private DatabaseHelper helper;
	private OnItemChangeListener itemChangeListener;
	private PageListener pageListener;

	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;

	/**
	 * touchDownX/Y come from the ACTION_DOWN that armed the long click; offsetX/Y are the distance
	 * from there to the first move event.
	 */
	private int touchDownX;
	private int offsetX;
	private int touchDownY;
	private int offsetY;

	/**
	 * Null until the exit animation ends and again after removeDragImage; onTouchEvent treats null
	 * as no floating image yet.
	 */
	private ImageView dragImage;
	private Bitmap dragBitmap;

	private Bitmap scaledBitmap;

	/**
	 * Set when the finger lifts before the floating image exists, so the end of the exit animation
	 * drops instead of showing the image.
	 */
	private boolean releasedEarly = false;

	private Animation returnAnimation;

	private Vibrator vibrator;

	public interface OnItemChangeListener {
		public void onItemChange(int fromIndex, int toIndex, int columnShift);
	}

	/**
	 * The page argument carries a real page only for action 0; the other actions pass fixed
	 * negative values.
	 */
	public interface PageListener {
		// Actions: 0 - page change, 1 - drag started, 2 - dragged over the bottom centre,
		// 3 - hover edge, 4 - dropped
		public void onPageChange(int action, int page);
	}

	public DragGrid(Context context) {
		super(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Does nothing when no image is showing, so both the animation end and ACTION_UP can call it.
	 */
	private void removeDragImage() {
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	private void moveDragImage(int x, int y) {

		if (dragImage != null) {
			dragParams.alpha = 0.8f;
			// Subtracting offsetX makes movement relative to the first move event, so the image
			// does not jump: with touch-down x 100 and first move 110, offsetX is 10, and at x 150
			// the image sits 40 px right of its start. The columnShift term pulls it back onto the
			// screen after page turns.
			dragParams.x = (x - touchDownX - offsetX) + dragSource.getLeft() + 28 - columnShift * DragState.screenWidth;
			dragParams.y = (y - touchDownY - offsetY) + dragSource.getTop() + (int) (80 * DragState.density) + 8;

			windowManager.updateViewLayout(dragImage, dragParams);
		}
		// The bottom-centre zone is 100 px either side of the screen centre and the bottom 200 px.
		// On a 720x1280 screen that is 260 < x < 460 and y > 1080. Being there reports action 2
		// and skips page turning.
		if ((x > (DragState.screenWidth / 2) - 100) && x < (DragState.screenWidth / 2) + 100 && y > DragState.screenHeight - 200) {
			pageListener.onPageChange(2, -100);
		} else {
			if (DragState.hoverEdge) {
				pageListener.onPageChange(3, -200);
			}

			// Count move events near a page edge; after more than ten the page is turned
			if (columnShift > 0) {
				// For a positive columnShift the right zone starts 50 dp before the end of the
				// current page, and the left zone reaches 50 px into it. While
				// DragState.pageTurning is set, the count is held at zero.
				if ((x >= (columnShift + 1) * DragState.screenWidth - 50 * DragState.density) || (x <= columnShift * DragState.screenWidth + 50)) {
					if (!DragState.pageTurning) {
						pageTurnCount++;

					} else {
						pageTurnCount = 0;
					}
				} else {
					pageTurnCount = 0;
				}
				// A page turns on the eleventh consecutive edge event. For example, with
				// screenWidth 720, density 2 and columnShift 1, a right turn needs x >= 1340 and a
				// page after the current one. A left turn needs x <= 870 and a current page above
				// zero.
				if (pageTurnCount > 10) {
					pageTurnCount = 0;
					if ((x >= (columnShift + 1) * DragState.screenWidth - 50 * DragState.density) && DragState.currentPage < DragState.pageCount - 1) {
						DragState.pageTurning = true;
						DragState.currentPage++;
						pageListener.onPageChange(0, DragState.currentPage);
						columnShift++;
					} else if ((x <= (columnShift) * DragState.screenWidth + 150) && DragState.currentPage > 0) {
						DragState.pageTurning = true;
						DragState.currentPage--;
						pageListener.onPageChange(0, DragState.currentPage);
						columnShift--;
					}
				}
			} else {

				// At a columnShift of zero or below, both zones are 50 dp wide: with width 720 and
				// density 2 that means x >= 620 or x <= 100.
				if ((x >= (columnShift + 1) * DragState.screenWidth - 50 * DragState.density) || (x <= (columnShift) * DragState.screenWidth + DragState.density * 50)) {
					if (!DragState.pageTurning) {
						pageTurnCount++;
					} else {
						pageTurnCount = 0;
					}
				} else {
					pageTurnCount = 0;
				}
				if (pageTurnCount > 10) {
					pageTurnCount = 0;
					if ((x >= (columnShift + 1) * DragState.screenWidth - 50 * DragState.density) && DragState.currentPage < DragState.pageCount - 1) {
						DragState.pageTurning = true;
						DragState.currentPage++;
						pageListener.onPageChange(0, DragState.currentPage);
						columnShift++;
					} else if ((x <= (columnShift) * DragState.screenWidth + DragState.density * 50) && DragState.currentPage > 0) {
						DragState.pageTurning = true;
						DragState.currentPage--;
						pageListener.onPageChange(0, DragState.currentPage);
						columnShift--;
					}
				}
			}
		}

	}

	private void startDrag(final Bitmap bitmap, final int x, final int y) {
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Animation delAnim = AnimationUtils.loadAnimation(getContext(), R.anim.out);
		delAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the source leaves its cell empty while the copy floats.
				dragSource.setVisibility(GONE);
				removeDragImage();
				// On an early release no move was tracked, so the drop uses the x and y given to
				// startDrag, which are the touch-down coordinates.
				if (releasedEarly) {
					releasedEarly = false;
					drop(x, y);
					return;
				}
				// The floating image exists only after this point. Until then onTouchEvent only
				// records a release.
				dragParams = new WindowManager.LayoutParams();
				dragParams.gravity = Gravity.TOP | Gravity.LEFT;
				// Starts at the source cell's position, the same result moveDragImage's formula
				// gives with no movement.
				dragParams.x = dragSource.getLeft() + 28;
				dragParams.y = dragSource.getTop() + (int) (80 * DragState.density) + 8;
				dragParams.alpha = 0.8f;
				dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				dragImage = new ImageView(getContext());
				dragImage.setImageBitmap(bitmap);
				windowManager.addView(dragImage, dragParams);
				Animation delDone = AnimationUtils.loadAnimation(getContext(), R.anim.del_done);
				dragImage.startAnimation(delDone);
			}
		});

		dragSource.startAnimation(delAnim);

		// Action 1 is reported at once, before the exit animation ends.
		pageListener.onPageChange(1, -100);

	}

	private void drop(int x, int y) {
		dragSource.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		DragState.dragging = false;
		pageListener.onPageChange(4, -300);

		// Maps x back onto the current page before hit-testing. pointToPosition gives -1 over no
		// cell, which leaves toIndex unchanged.
		int itemIndex = pointToPosition(x - columnShift * DragState.screenWidth, y);

		if (itemIndex != -1) {
			toIndex = itemIndex;
		}

		// After a page turn the move and its shift go to the listener, and columnShift resets for
		// the next drag.
		if (columnShift != 0) {
			itemChangeListener.onItemChange(fromIndex, toIndex, columnShift);
			columnShift = 0;
		} else {
			columnShift = 0;
			// The target is looked up relative to the first visible position, so it must be a cell
			// currently on screen.
			ViewGroup dragTarget = (ViewGroup) getChildAt(toIndex - getFirstVisiblePosition());
			final HomeModuleAdapter adapter = (HomeModuleAdapter) getAdapter();

			int[] dragSourceLoc = new int[4];
			dragSource.getLocationOnScreen(dragSourceLoc);
			int[] dragTargetLoc = new int[4];
			dragTarget.getLocationOnScreen(dragTargetLoc);

			// Moves the target cell from its own place to the source's place. Fill-after keeps it
			// there until the adapter refresh redraws the grid.
			TranslateAnimation anim = new TranslateAnimation(0, dragSourceLoc[0] - dragTargetLoc[0], 0, dragSourceLoc[1] - dragTargetLoc[1]);
			anim.setFillAfter(true);
			anim.setDuration(550);

			if (toIndex != fromIndex) {
				dragTarget.startAnimation(anim);
			}

			returnAnimation = buildMoveAnimation(dragSource, dragTarget);
			dragSource.startAnimation(returnAnimation);

			returnAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The swap and refresh run only after the source animation ends, so the
					// animated views are not rebound partway through it.
					adapter.swapModules(helper, fromIndex, toIndex);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Equal from and to deltas hold the view at the target's screen offset for the whole 550 ms.
	 * Meanwhile it fades in from 0.1 alpha and shrinks from 1.2x to normal scale, with all three
	 * sharing one interpolator.
	 */
	public Animation buildMoveAnimation(View dragSource, View dragTarget) {
		AnimationSet moveAnimSet = new AnimationSet(true);

		// getLocationOnScreen fills only the first two slots, x and y.
		int[] l = new int[4];
		dragSource.getLocationOnScreen(l);
		int x1 = l[0];
		int y1 = l[1];

		dragTarget.getLocationOnScreen(l);
		int x2 = l[0];
		int y2 = l[1];

		TranslateAnimation moveTrans = new TranslateAnimation(x2 - x1, x2 - x1, y2 - y1, y2 - y1);
		moveTrans.setFillAfter(true);
		moveTrans.setDuration(550);

		AlphaAnimation invisible = new AlphaAnimation(0.1f, 1.0f);
		invisible.setFillAfter(true);
		invisible.setDuration(550);

		ScaleAnimation shrink = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
		shrink.setFillAfter(true);
		shrink.setDuration(550);

		moveAnimSet.addAnimation(moveTrans);
		moveAnimSet.addAnimation(invisible);
		moveAnimSet.addAnimation(shrink);

		return moveAnimSet;
	}

	/**
	 * Installs a fresh long-click listener for each ACTION_DOWN and captures that event, whose
	 * coordinates become the drag origin. The return value is GridView's own interception result.
	 */
	public boolean armLongClick(final MotionEvent ev) {
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long clicks on cells that are not ModuleView are consumed and never start a
				// drag.
				if (!(view instanceof ModuleView)) {
					return true;
				} else {

					vibrator.vibrate(150);
					DragState.dragging = true;
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					touchDownX = x;
					touchDownY = y;
					fromIndex = position;
					toIndex = position;
					offsetsSet = false;
					releasedEarly = false;

					if (fromIndex == -1) {
						return false;
					} else {
						dragSource = (ViewGroup) getChildAt(fromIndex - getFirstVisiblePosition());

						// Rebuilds the drawing cache with a transparent background, so the
						// snapshot shows the cell as it looks now.
						dragSource.destroyDrawingCache();
						dragSource.setDrawingCacheEnabled(true);
						dragSource.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
						dragBitmap = Bitmap.createBitmap(dragSource.getDrawingCache());
						scaledBitmap = Bitmap.createBitmap(dragBitmap, 0, 0, dragBitmap.getWidth(), dragBitmap.getHeight());

						startDrag(scaledBitmap, x, y);
					}

					// Returns false, so the long click is not reported as consumed.
					return false;
				}
			}

		});
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return armLongClick(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A release during the exit animation only sets the flag; startDrag's listener then
		// finishes the drop.
		if (dragImage == null && DragState.dragging && ev.getAction() == MotionEvent.ACTION_UP) {
			releasedEarly = true;
		}
		if (dragImage != null && fromIndex != -1) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				removeDragImage();
				drop(x, y);
				break;
			case MotionEvent.ACTION_MOVE:

				// Only the first move of a drag sets the offsets, which anchors the image to where
				// dragging began.
				if (!offsetsSet) {
					offsetX = x - touchDownX;
					offsetY = y - touchDownY;
					offsetsSet = true;
				}
				moveDragImage(x, y);
				break;
			}
		}
		// Always forwards to GridView, so its own scrolling and click handling still run.
		return super.onTouchEvent(ev);
	}

	public void setHelper(DatabaseHelper helper) {
		this.helper = helper;
	}

	public void setLongFlag(boolean clicked) {
		this.longFlag = clicked;
	}

	public void setOnItemChangeListener(OnItemChangeListener changeListener) {
		itemChangeListener = changeListener;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}
}
