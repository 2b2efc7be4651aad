/*
 * Shows one traffic camera passed in the launching Intent. onCreate reads the camera and a header
 * string, and initViews looks up the views, builds the fade animations and fetches any cached
 * bitmap. populateViews then fills the texts and picks between that bitmap and loading the image
 * from its URL. Tapping the image fades the title band out or back in. On back, the result
 * returned to the caller follows the static resultOk flag, which onCreate clears.
 */
package sg.gov.lanvanix.mytransport.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.polites.android.GestureImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;

public class ImageDetailsActivity extends Activity {

    static final String TAG = ImageDetailsActivity.class.getSimpleName();

    GestureImageView image;

    TextView header;

    TextView title;

    TextView subTitle;

    TextView timeStamp;

    ProgressBar progressBar;

    TrafficCamera camera;

    Bitmap bitmap;

    public static String EXTRA_CAMERA = "image_details";

    public static String EXTRA_HEADER = "image_header";
    
    LinearLayout titlesBackground;

    private boolean titlesVisible = true;
    
    private Animation fadeIn, fadeOut;
    
    private int animationDuration = 300;
    
    String headerText;
    
    /**
     * Static, so every instance shares it; onCreate resets it to false each time the screen opens.
     */
    private static boolean resultOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        resultOk = false;
        // The caller must supply this extra: initViews and populateViews read the camera without a
        // null check.
        camera = getIntent().getParcelableExtra(EXTRA_CAMERA);
        headerText = getIntent().getStringExtra(EXTRA_HEADER);

        initViews();
    }

    private void initViews() {
        titlesBackground = (LinearLayout) findViewById(R.id.imageDetailsLinearTitlesBackground);
        
        header = (TextView) findViewById(R.id.imageDetailsHeader);
        title = (TextView) findViewById(R.id.imageDetailsTitle);
        subTitle = (TextView) findViewById(R.id.imageDetailsSubTitle);
        timeStamp = (TextView) findViewById(R.id.imageDetailsTimeStamp);

        progressBar = (ProgressBar) findViewById(R.id.imageDetailsProgressLoading);
        progressBar.setVisibility(View.GONE);

        image = (GestureImageView) findViewById(R.id.imageDetailsZoom);
        image.setDefaultImageResource(android.R.color.transparent);
        // Each tap flips titlesVisible, fading the background band and title out when they are
        // shown and back in when they are hidden.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titlesVisible) {
                    titlesBackground.startAnimation(fadeOut);
                    title.startAnimation(fadeOut);
                } else {
                    titlesBackground.startAnimation(fadeIn);
                    title.startAnimation(fadeIn);
                }
                titlesVisible = !titlesVisible;
            }
        });
        
        // setFillAfter(true) keeps each view at the end alpha, so a faded-out band stays invisible
        // until the next tap fades it in; both fades take animationDuration, 300 ms.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(animationDuration);
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(animationDuration);
        // Looks up the bitmap by the camera's image URL; a null result means it is not cached, and
        // populateViews falls back to the URL.
        bitmap = MTCTrafficImageCache.getMTCImageCache(this).get(camera.getImageUrl());
        
        populateViews(camera,bitmap);
    }

    public void populateViews(TrafficCamera camera,Bitmap bitmap) {
        title.setText("Traffic Camera");
        header.setText(headerText);
        subTitle.setText(camera.getName());
        String timeStampString = camera.getLastUpdatedTimestamp();
        timeStamp.setText(timeStampString);

         // Without a cached bitmap the view is handed the URL to load; otherwise the cached bitmap
         // is shown directly.
         if (bitmap == null){
             image.setUrl(camera.getImageUrl());
         }
         else{
        image.setImageBitmap(bitmap);
         }
    }
    
    @Override
    public void onBackPressed(){
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        if (resultOk) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
