/*
 * Shows a feedback form whose name, mobile and email fields are prefilled from saved user
 * settings, checks the entries, shows a read-only preview, and sends the entries to the web
 * service in the background. onCreateView relabels the activity's shared header and hides its
 * refresh and location buttons, onViewCreated binds the form widgets, and onResume and onPause
 * attach and detach the three button listeners. Preview swaps the input fields for review text
 * views and reveals the submit button, and exitPreview swaps them back. A successful submit clears
 * the form and leaves preview, while a failure keeps the entries so the user can retry.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import sg.gov.lanvanix.mytransport.webservice.UserFeedback;

/**
 * Suppresses the lint check on fragments that have a non-default constructor, which the
 * two-argument constructor below is.
 */
@SuppressLint("ValidFragment")
public class FeedbackFragment extends Fragment
{

    private Button resetButton, submitButton, previewButton;
    private EditText nameInput, mobileInput, emailInput, commentsInput;
    private TextView nameReview, mobileReview, emailReview, commentsReview, headerLabel;
    private LinearLayout feedbackLayout;
    private TransportApiClient webService;
    private AppPreferences userProfile;
    private Context context;
    /**
     * Static, so the preview flag is shared by every instance of this class rather than held per
     * form; it is set on entering preview and cleared through exitPreview.
     */
    public static Boolean previewing = false; 

    /* item headers */
    private TextView serviceHeaderText;
    private ImageButton lbsButton;
    private View lbsSeparator;
    private ImageButton refreshButton;
    private View refreshSeparator;

    public FeedbackFragment()
    {
    }

    /**
     * Keeps only the web service client, which the submit task needs; the second argument is not
     * stored, and the no-argument constructor leaves the client null.
     */
    public FeedbackFragment(TransportApiClient webService, DatabaseHelper callbacks)
    {
        this.webService = webService;
    }

    /**
     * Modify service header e.g. Service Type
     */
    private void initHeader()
    {
        // Looks the header views up in the hosting activity, not in this fragment's layout, so the
        // activity's own views must exist when onCreateView runs; the refresh and location buttons
        // and their separators are hidden on this screen.
        serviceHeaderText = (TextView) getActivity().findViewById(R.id.service_header_text);
        serviceHeaderText.setText(R.string.feedback);
        refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        refreshButton.setVisibility(View.GONE);
        refreshSeparator.setVisibility(View.GONE);
        lbsButton.setVisibility(View.GONE);
        lbsSeparator.setVisibility(View.GONE);
    }

    private void clearForm()
    {
        // Clears all four inputs, including the prefilled name, mobile and email; the saved
        // preferences are not touched.
        nameInput.setText(null);
        mobileInput.setText(null);
        emailInput.setText(null);
        commentsInput.setText(null);
    }

    private void attachListeners()
    {
        // Paired with detachListeners in onPause, so the buttons react only while the fragment is
        // resumed.
        resetButton.setOnClickListener(resetListener);
        submitButton.setOnClickListener(submitListener);
        previewButton.setOnClickListener(previewListener);
    }

    private void detachListeners()
    {
        resetButton.setOnClickListener(null);
        submitButton.setOnClickListener(null);
        previewButton.setOnClickListener(null);
    }

    private OnClickListener resetListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearForm();
            }
        };

    private OnClickListener submitListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each click starts a new task, since an AsyncTask instance can run only once.
                new FeedbackSubmitTask().execute();
            }
        };

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its toast key:
     * name required, mobile optional but at least 8 characters when given, email required and well
     * formed, comments required. For example, with a name present, a mobile of 1234567 gives the
     * minimum-character toast and false even when email and comments are blank.
     */
    private boolean validateForm()
    {
        boolean valid = false;
        if (TextUtils.isEmpty(nameInput.getText()))
        {
            TransportUtils.showToastText(context, "I_USER_FEEDBACK_NO_NAME", Toast.LENGTH_SHORT);
        }
        else if (!TextUtils.isEmpty(mobileInput.getText()) && mobileInput.getText().toString().length() < 8)
        {
            TransportUtils.showToastText(context, "I_USER_FEEDBACK_MINIMUM_CHAR", Toast.LENGTH_SHORT);        	
        }
        else if (TextUtils.isEmpty(emailInput.getText()))
        {
            TransportUtils.showToastText(context, "I_USER_FEEDBACK_NO_EMAIL", Toast.LENGTH_SHORT);
        }
        else if (!emailInput.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
        {
            TransportUtils.showToastText(context, "I_USER_FEEDBACK_WRONG_EMAIL_FORMAT", Toast.LENGTH_SHORT);
        }
        else if (TextUtils.isEmpty(commentsInput.getText()))
        {
            TransportUtils.showToastText(context, "I_USER_FEEDBACK_NO_DESC", Toast.LENGTH_SHORT);
        }
        else
        {
            valid = true;
        }
        return valid;
    }

    private OnClickListener previewListener = new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only a form that passes validation enters preview; on failure validateForm has
                // already shown a toast and nothing else changes.
                if (validateForm()){
                previewing = true;
            	headerLabel.setText("Preview");
            	serviceHeaderText.setText("Feedback Form");
            	nameInput.setVisibility(View.GONE);
                mobileInput.setVisibility(View.GONE);
                emailInput.setVisibility(View.GONE);
                commentsInput.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
                
                // Copies the current entries into the read-only review views; the hidden inputs
                // keep their text, which the submit task reads.
                nameReview.setText(nameInput.getText().toString());
                mobileReview.setText(mobileInput.getText().toString());
                emailReview.setText(emailInput.getText().toString());
                commentsReview.setText(commentsInput.getText().toString());
                // Submit is revealed here and hidden again by exitPreview, so it appears as part
                // of the preview.
                submitButton.setVisibility(View.VISIBLE);
                nameReview.setVisibility(View.VISIBLE);
                mobileReview.setVisibility(View.VISIBLE);
                emailReview.setVisibility(View.VISIBLE);
                commentsReview.setVisibility(View.VISIBLE);                
                }
            }
        };
    
    /**
     * Does nothing unless previewing is set; otherwise it restores the header texts and the input
     * views that the preview listener changed.
     */
    public void exitPreview ()
    {
    	if (previewing){
    		previewing = false;
    		headerLabel.setText("Feedback Form");
        	serviceHeaderText.setText("Feedback");
    	    submitButton.setVisibility(View.GONE);
    		nameReview.setVisibility(View.GONE);
            mobileReview.setVisibility(View.GONE);
            emailReview.setVisibility(View.GONE);
            commentsReview.setVisibility(View.GONE);
            nameInput.setVisibility(View.VISIBLE);
            mobileInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
            commentsInput.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.VISIBLE);
            
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflater's context is kept for the toasts and progress dialogs shown later,
        // including those from the submit task.
        this.context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        this.initHeader();
        return rootView;
    }
    
    @Override
    public void onPause()
    {
        detachListeners();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        attachListeners();
        // Records a screen view each time the fragment resumes, not only on first display.
        AnalyticsTracker.trackScreenView(getActivity(), "Feedback_item");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        resetButton = (Button) view.findViewById(R.id.feedback_reset);
        submitButton = (Button) view.findViewById(R.id.feedback_submit);
        previewButton = (Button) view.findViewById(R.id.feedback_preview);
        nameInput = (EditText) view.findViewById(R.id.feedback_name);
        mobileInput = (EditText) view.findViewById(R.id.feedback_mobile);
        emailInput = (EditText) view.findViewById(R.id.feedback_email);
        commentsInput = (EditText) view.findViewById(R.id.feedback_comments);
        nameReview = (TextView) view.findViewById(R.id.feedback_name_review);
        mobileReview = (TextView) view.findViewById(R.id.feedback_mobile_review);
        emailReview = (TextView) view.findViewById(R.id.feedback_email_review);
        commentsReview = (TextView) view.findViewById(R.id.feedback_comments_review);
        headerLabel = (TextView) view.findViewById(R.id.Generic_Fragment_List_Header_col_1);
        feedbackLayout = (LinearLayout) view.findViewById(R.id.feedback_);

        /*
         * Populate form with saved user info
         */
        userProfile = AppPreferences.getInstance(context);
        // Comments are not prefilled, only the three contact fields.
        nameInput.setText(userProfile.getName());
        mobileInput.setText(userProfile.getMobile());
        emailInput.setText(userProfile.getEmail());
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs the web service call off the main thread: onPreExecute shows a progress dialog,
     * doInBackground delegates to submitFeedback, and onPostExecute hands the result to
     * onSubmitResult on the main thread.
     */
    class FeedbackSubmitTask extends AsyncTask<Void, Void, Boolean>
    {

        protected Boolean submitFeedback(Void... value)
        {
            UserFeedback feedback;
            try
            {
                // Sends only name, mobile, email and comments, with every other parameter null.
                // Any exception from the call becomes false, so the retry toast appears instead of
                // a crash.
                feedback = webService.setUserFeedback(null,
                    null,
                    null,
                    nameInput.getText().toString(),
                    mobileInput.getText().toString(),
                    emailInput.getText().toString(),
                    null,
                    null,
                    commentsInput.getText().toString(),
                    null,
                    null);
            }
            catch (Exception e)
            {
                return false;
            }
            return feedback.getSuccess();
        }

        protected void onSubmitResult(Boolean success)
        {
            TransportUtils.dismissProgress();
            // A null result is treated as a failure, the same as false.
            if (success != null && success)
            {
                clearForm();
                // Clearing first and then leaving preview returns the user to an empty input form.
                exitPreview();
                TransportUtils.showToastText(context, "I_USER_FEEDBACK_UPLOAD_OK", Toast.LENGTH_SHORT);
            }

            else
            {
                TransportUtils.showToastText(context, "I_USER_FEEDBACK_RETRY", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            return this.submitFeedback(arg0);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            this.onSubmitResult(success);
        }

        @Override
        protected void onPreExecute()
        {
            // Passes this task along with the loading message; onSubmitResult dismisses the
            // progress whatever the outcome.
            TransportUtils.showCancellableProgress(context,
                "",
                context.getString(R.string.Loading),
                this);
        }
    }
}
