package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyFeedbackActivity;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Takes over buttons and the header title that live in the host activity's layout. It shows
 * feedback and terms, hides LBS, tutorial and refresh, and partly restores them in onDestroyView.
 */
@SuppressLint("ValidFragment")
public class AboutUsFragment extends Fragment {

    private WebView webView;
    private View rootView;
    private ImageButton feedbackButton;
    private ImageButton lbsButton;
    private ImageButton tutorialButton;
    private ImageButton refreshButton;
    private Button tncButton;
    private View lbsButtonSeparator;
    private View tutorialButtonSeparator;
    private View refreshButtonSeparator;
    private View tncButtonSeparator;
    ItemActionCallback listener;

    View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ContingencyFeedbackActivity.class);
            // Started through the fragment, so the result for request code 13 comes back to this
            // fragment rather than only to the activity.
            startActivityForResult(intent, 13);
        }
    };

    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the host activity to open the terms screen by its name. No value is passed with
            // the request.
            listener.putValue("TermsAndConditionsFragment", null);
        }
    };

    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.aboutUs_web);
        // With caching off, a failed remote load reaches onReceivedError, which shows the bundled
        // page instead of a stale copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            // Fall back to the bundled page when the remote page cannot be loaded
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webView.loadUrl("file:///android_asset/about_us.html");
            }
        });
        // These views come from the activity, not rootView, so any change here outlives this
        // fragment unless it is undone in onDestroyView.
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshButtonSeparator = getActivity().findViewById(R.id.refresh_button_separator);
        refreshButton.setVisibility(View.GONE);
        refreshButtonSeparator.setVisibility(View.GONE);
        feedbackButton = (ImageButton) getActivity().findViewById(R.id.imgFeedback);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsButtonSeparator = getActivity().findViewById(R.id.lbs_button_separator);
        tncButton = (Button) getActivity().findViewById(R.id.tnc_button);
        tncButtonSeparator = getActivity().findViewById(R.id.tnc_button_separator);
        feedbackButton.setVisibility(View.VISIBLE);
        setTncVisible(true);
        setLbsVisible(false);
        tutorialButton = (ImageButton) getActivity().findViewById(R.id.tutorial_button);
        tutorialButtonSeparator = getActivity().findViewById(R.id.tutorial_button_separator);
        setTutorialVisible(false);

        TextView headerView = (TextView) getActivity().findViewById(R.id.service_header_text);
        headerView.setText(getResources().getString(R.string.aboutUs));
    }

    private void registerListeners() {
        feedbackButton.setOnClickListener(feedbackClickListener);
        tncButton.setOnClickListener(termsClickListener);
    }

    private void unregisterListeners() {
        feedbackButton.setOnClickListener(null);
        tncButton.setOnClickListener(null);
    }

    /**
     * Shows a progress dialog that closes only when the page reports 100 percent. When offline is
     * set, url is ignored and the HTML comes from getScalePercent for resourceId. Otherwise
     * resourceId is unused.
     */
    public void loadWebContent(String url, WebView view, boolean offline, int resourceId) {
        TransportUtils.showWebViewProgress(view.getContext(), "", view.getContext()
                .getResources().getString(R.string.Loading), view);

        view.setPadding(0, 0, 0, 0);
        view.getSettings().setLoadWithOverviewMode(true);
        view.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    TransportUtils.dismissProgress();
                }
            }
        });

        if (offline) {
            // Concatenating with "" turns whatever getScalePercent returns into the HTML string.
            // The null base URL means relative links have no origin to resolve against.
            view.loadDataWithBaseURL(null, TransportUtils.getScalePercent(view.getContext(), view, resourceId) + "", "text/html", "UTF-8", null);
        } else {
            view.loadUrl(url);
        }
    }

    public void setTutorialVisible(boolean visible) {
        if (visible) {
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            tutorialButton.setVisibility(View.GONE);
            tutorialButtonSeparator.setVisibility(View.GONE);
        }
    }

    public void setTncVisible(boolean visible) {
        if (visible) {
            tncButton.setVisibility(View.VISIBLE);
            tncButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            tncButton.setVisibility(View.GONE);
            tncButtonSeparator.setVisibility(View.GONE);
        }
    }

    public void setLbsVisible(boolean visible) {
        if (visible) {
            lbsButton.setVisibility(View.VISIBLE);
            lbsButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            lbsButton.setVisibility(View.GONE);
            lbsButtonSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ItemActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        initViews();

        // When offline, the bundled page is loaded directly and no progress dialog is shown.
        if (TransportUtils.isNetworkConnected(inflater.getContext())) {
            this.loadWebContent(getResources().getString(R.string.about_us_link), webView, false, 0);
        } else {
            webView.loadUrl("file:///android_asset/about_us.html");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the shared header back for the next screen: LBS shown, tutorial and terms hidden.
        setLbsVisible(true);
        setTutorialVisible(false);
        setTncVisible(false);

        refreshButton = null;
        refreshButtonSeparator = null;
        lbsButton = null;
        lbsButtonSeparator = null;
        tncButton = null;
        tncButtonSeparator = null;
        webView = null;
        TransportUtils.recycleView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerListeners();

        AnalyticsTracker.trackScreenView(getActivity(), "AboutUs_Item");
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterListeners();
    }
}
