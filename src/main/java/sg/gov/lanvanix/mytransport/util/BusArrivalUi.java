/*
 * Helpers for the bus arrival screen: rotating a bitmap by an angle, two marker-list methods that
 * take a GoogleMap, and filling the legend hints of a bus arrival view. setBusArrivalHints takes
 * each hint text from TextLibPreferences when that store holds the key, and falls back to a string
 * resource otherwise. It also uses isProductionBuild to show or hide the asterisk layout.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;

public class BusArrivalUi {

	public BusArrivalUi() {
	}

	/**
	 * This method is used to change the bitmap by a given rotate angle
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, float rotateAngle) {
		// postRotate on a new identity Matrix rotates about the origin, and createBitmap then
		// sizes the result to fit the rotated image: a 100x100 bitmap turned 45 degrees comes back
		// about 141 pixels square. The true argument turns on filtering, which smooths the rotated
		// edges.
		Matrix m = new Matrix();
		m.postRotate(rotateAngle);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				m, true);
	}

	/**
	 * Returns busMarker itself rather than a copy, so caller and callee share one list. Like
	 * createMarkerList, it is synchronized on the class.
	 */
	public static synchronized List<Marker> filterMarkers(float sfactor,
			GoogleMap googleMap, List<Marker> busMarker) {
		return busMarker;
	}

	/**
	 * Each call returns a new, empty, mutable list.
	 */
	public static synchronized List<Marker> createMarkerList(GoogleMap googleMap) {
		return new ArrayList<Marker>();
	}

   /**
    * This method is used to post the hints onto the UI, using TextLib texts where available
    */
   public static void setBusArrivalHints(View view, Context context) {
      // Any Throwable is swallowed, such as a NullPointerException when the view lacks one of
      // these ids. Hints after the failing step keep whatever text they already had.
      try {
         TextView wheelchairHint = (TextView) view.findViewById(R.id.hint_busarrival_wheelchair);
         TextView greenLineHint = (TextView) view.findViewById(R.id.hint_busarrival_line_green);
         TextView yellowLineHint = (TextView) view.findViewById(R.id.hint_busarrival_line_yellow);
         TextView redLineHint = (TextView) view.findViewById(R.id.hint_busarrival_line_red);
         TextView estimatedHint = (TextView) view.findViewById(R.id.hint_busarrival_estimated);
         TextView bottomNote = (TextView) view.findViewById(R.id.bat_bottom_note);
         LinearLayout asteriskLayout = (LinearLayout) view.findViewById(R.id.asteriskLayout);
         // GONE hides the asterisk layout and also frees its space, unlike INVISIBLE.
         if (isProductionBuild()) {
            asteriskLayout.setVisibility(View.VISIBLE);
         } else {
            asteriskLayout.setVisibility(View.GONE);
         }

         // All six hints follow one rule: a TextLibPreferences text for the key wins, otherwise
         // the bundled string resource is used. getInstance is called twice per hint, once for
         // contains and once for getText.
         wheelchairHint.setText(TextLibPreferences.getInstance(context).contains("WHEELCHAIR_ACCESSIBLE")
               ? TextLibPreferences.getInstance(context).getText("WHEELCHAIR_ACCESSIBLE")
               : context.getString(R.string.hint_busarrival_wheelchair));
         greenLineHint.setText(TextLibPreferences.getInstance(context).contains("SEATS_AVAILABLE")
               ? TextLibPreferences.getInstance(context).getText("SEATS_AVAILABLE")
               : context.getString(R.string.hint_busarrival_line_green));
         yellowLineHint.setText(TextLibPreferences.getInstance(context).contains("STANDING_AVAILABLE")
               ? TextLibPreferences.getInstance(context).getText("STANDING_AVAILABLE")
               : context.getString(R.string.hint_busarrival_line_yellow));
         redLineHint.setText(TextLibPreferences.getInstance(context).contains("LIMITED_STANDING")
               ? TextLibPreferences.getInstance(context).getText("LIMITED_STANDING")
               : context.getString(R.string.hint_busarrival_line_red));
         estimatedHint.setText(TextLibPreferences.getInstance(context).contains("PREDICTED_BUS_ARRIVAL_TIME")
               ? TextLibPreferences.getInstance(context).getText("PREDICTED_BUS_ARRIVAL_TIME")
               : context.getString(R.string.hint_busarrival_estimated));
         bottomNote.setText(TextLibPreferences.getInstance(context).contains("REFRESH_FOR_LATEST_TIMING")
               ? TextLibPreferences.getInstance(context).getText("REFRESH_FOR_LATEST_TIMING")
               : context.getString(R.string.bat_bottom_note));
      } catch (Throwable e) {
         // ignore
      }
   }

   public static boolean isProductionBuild() {
      // The left side is the fixed word "production", which equals none of the three names even
      // ignoring case, so as written this returns false and the asterisk layout stays hidden.
      if ("production".equalsIgnoreCase("busplateprod")||"production".equalsIgnoreCase("busplateuat")||"production".equalsIgnoreCase("busArrivalDataMall")) {
         return true;
      } else {
         return false;
      }
   }
}
