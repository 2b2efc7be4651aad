/*
 * Shows a frameless, translucent loading overlay as a support-library dialog fragment whose title
 * text is the fragment tag. Callers open it with showLoading or show, which add it only when no
 * fragment with that tag is already in the manager and then record the tag and set the public
 * showing flag. onCreateView later reads the stored tag and background resource to fill the
 * inflated layout. On dismissal an optional listener is notified and showing is cleared.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.views;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;

public class LoadingDialog extends DialogFragment {
    String tag;
    LinearLayout backgroundLayout;
    LinearLayout contentLayout;
    CustTextView titleView;
    /**
     * Set by both show methods and cleared in onDismiss, so callers can check it before opening
     * another overlay.
     */
    public boolean showing = false;
    private int backgroundRes = R.drawable.loading_bg;

    public interface DismissListener {
        void onDismissed();
    }
    DismissListener dismissListener;

    public LoadingDialog() {
        super();
        // No frame and a translucent theme let the layout's own backgrounds form the whole visible
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @TargetApi(16)
    public void applyBackground(int res) {
        // The pre-Jelly Bean branch uses the older setter because setBackground needs API 16;
        // contentLayout must already be inflated, so this is only safe after onCreateView.
        if (!Utils.hasJellyBean) {
            contentLayout.setBackgroundDrawable(getResources().getDrawable(res));
        } else {
            contentLayout.setBackground(getResources().getDrawable(res));
        }
    }

    public void showLoading(FragmentManager fm, String tag, int resId) {
        // A fragment already registered under this tag is not added again, but the fields below
        // are still overwritten.
        Fragment frag = fm.findFragmentByTag(tag);
        if (frag == null) {
            super.show(fm, tag);
        }

        this.tag = tag;
        this.showing = true;
        // Stored after show is called; the fragment transaction runs later, so onCreateView still
        // sees this resource when it builds the view.
        this.backgroundRes = resId;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loading_view, container);
        titleView = (CustTextView) v.findViewById(R.id.loadingTextTitle);

        // The tag given to show or showLoading doubles as the visible title text.
        titleView.setText(tag);
        
        backgroundLayout = (LinearLayout) v.findViewById(R.id.loadingLinearBackground);
        // Setting even a null listener marks the view clickable, so taps on the overlay are
        // consumed instead of reaching views beneath it.
        backgroundLayout.setOnClickListener(null);
        
        contentLayout = (LinearLayout) v.findViewById(R.id.loadingLinearView);
        contentLayout.setOnClickListener(null);
        applyBackground(backgroundRes);

        return v;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            // The listener runs before showing is reset, so it still sees showing as true.
            dismissListener.onDismissed();
        }

        this.showing = false;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Same duplicate-tag check as showLoading, but the background resource is left as
        // previously set.
        Fragment frag = fm.findFragmentByTag(tag);
        if (frag == null) {
            super.show(fm, tag);
        }

        this.tag = tag;
        this.showing = true;
    }
}
