/*
 * A VideoView that tells one optional listener about playback changes: after the base class starts
 * playback it calls onUpdated, and after it pauses it calls onFailed. setPlayPauseListener sets
 * that listener. With no listener set, both methods behave exactly as in VideoView.
 */
package sg.gov.lanvanix.mytransport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    
    /**
     * May be null; start and pause check it before each callback.
     */
    private WeatherUpdateListener playPauseListener;
    
    public CustomVideoView(Context context) {
        super(context);
    }
    
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onFailed();
        }
    }
    
    public void setPlayPauseListener(WeatherUpdateListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onUpdated();
        }
    }
    
}
