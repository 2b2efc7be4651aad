package sg.gov.lanvanix.mytransport.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.UserGuideFragment;

/**
 * Plays one tutorial video, given as the UserGuideFragment.VideoInfo extra
 * "INTENT_ACTION_VIDEOINFO": its title in the header, its URL in the video view with playback
 * controls, and a back button that closes the player.
 */
public class UserGuideVedioActivity extends Activity {

    private CustomVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_guide_video);

        UserGuideFragment.VideoInfo videoInfo =
                (UserGuideFragment.VideoInfo) getIntent().getSerializableExtra("INTENT_ACTION_VIDEOINFO");
        if (videoInfo == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.user_guide_video_title)).setText(videoInfo.getTitle());
        findViewById(R.id.user_guide_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = (CustomVideoView) findViewById(R.id.user_guide_video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(videoInfo.getUrl()));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
