/*
 * Keeps drag and paging state in static fields, shared by DragGrid and the code that listens to
 * it, along with the screen width, height and density in pixels.
 */
package sg.gov.lanvanix.mytransport.ui.home;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DragState {
	public static boolean dragging = false;
	public static boolean pageTurning = false;
	public static boolean hoverEdge = false;
	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static float density = 0;
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static int lastPage = 0;
	
	/**
	 * Reads the display metrics only while any of them is still zero, but resets currentPage and
	 * pageCount on every call.
	 */
	public static void initMetrics(Activity act){
		if (density == 0 || screenWidth == 0 || screenHeight == 0) { 
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}
		currentPage = 0;
		pageCount = 0;
	}
}
