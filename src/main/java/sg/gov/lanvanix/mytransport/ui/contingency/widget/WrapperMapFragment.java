/*
 * Lays a transparent, full-size FrameLayout over the map fragment's view so that each touch down
 * and up calls a TouchListener. The event is then passed on, and the map still receives it. The
 * listener is called directly on those events, so it should be set before the map is touched.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Wrapper class for the map fragment
 *
 */

public class WrapperMapFragment extends SupportMapFragment {
    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch();
    }
    /**
     * set touch listener for the wrapper map fragment
     * @param listener - the touch listener notified on touch down and up
     */
    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The overlay is added last, so it sits above the map content and sees touches first.
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        // Transparent, so the map stays visible beneath it.
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup)view).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Touchable wrapper class for map object
     */
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only the first finger down and the last finger up notify; moves and other actions
            // pass through silently.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onTouch();
                    break;
            }
            // The childless overlay does not consume the event, so it still reaches the map below
            // for panning and zooming.
            return super.dispatchTouchEvent(event);
        }
    }
}
