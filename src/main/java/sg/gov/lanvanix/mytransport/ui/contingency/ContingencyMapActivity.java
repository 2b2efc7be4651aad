/*
 * Shows one zoomable map image full screen, with an info caption in a bold asset font. The action
 * bar is hidden before the layout is set. initViews both binds the views and loads the map
 * drawable, so the image is in place once onCreate returns.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.view.TouchImageView;

public class ContingencyMapActivity extends BaseActionBarActivity {

	private TouchImageView mapImage;
	private TextView infoText;
	private Typeface boldTypeface;

	private void initViews() {
		mapImage = (TouchImageView) findViewById(R.id.imageView1);
		// Caps the zoom of the touch image view at a factor of 8.
		mapImage.setMaxZoom(8);
		infoText = (TextView) findViewById(R.id.txtInfo);
		boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue Bold.ttf");
		infoText.setTypeface(boldTypeface, Typeface.BOLD);
		showMapImage();
	}

	private void showMapImage() {
		mapImage.setImageResource(R.drawable.system_img_large);
	}

	private void setupOptions() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActionBar rather than getSupportActionBar, unlike the other contingency screens.
		this.getActionBar().hide();
		setContentView(R.layout.activity_map_image);
		initViews();
		setupOptions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
