/*
 * Collects optional contact details for a submission, prefills them from stored preferences, and
 * on Send validates them, copies them into the host activity's snapState and back into the
 * preferences, then calls the activity's startUpload. onCreate obtains the activity and the
 * preferences. onViewCreated then binds the views and loads the profile, and that order matters
 * because loadProfile writes into fields that bindViews looks up. The email box drives the confirm
 * box: clearing the email empties and disables the confirmation. submit(false) skips validation,
 * blanks the contact values in snapState and still starts the upload.
 */
package sg.gov.lanvanix.mytransport.ui.snap;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.InputValidator;

public class SnapContactMeFragment extends OneMobiFragment implements View.OnClickListener
	{
	SnapActivity activity;
	
	EditText nameField;
	EditText mobileField;
	EditText emailField;
	EditText confirmEmailField;
	
	ToggleButton contactMeToggle;
	LinearLayout detailsView;
	
	private Spinner salutationSpinner;
	private Button backButton;
	private Button frontButton;
	
	private AppPreferences profile;
	
	
	public static SnapContactMeFragment newInstance()
		{
		return new SnapContactMeFragment();
		}
	
	private void bindViews(View root)
		{
		contactMeToggle = (ToggleButton) root.findViewById(R.id.snapContactMeToggle);
		contactMeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
				// The toggle only shows or hides the details panel; submit reads the fields
				// whatever the toggle state is.
				if (isChecked)
					detailsView.setVisibility(View.VISIBLE);
				else
					detailsView.setVisibility(View.GONE);
				}
			});
		
		detailsView = (LinearLayout) root.findViewById(R.id.snapContactMeDetailsView);
		// The panel starts visible whatever the toggle's initial state, until the toggle is
		// changed.
		detailsView.setVisibility(View.VISIBLE);
		salutationSpinner = (Spinner) root.findViewById(R.id.snapContactMeSpinnerSalutation);
		nameField = (EditText) root.findViewById(R.id.snapContactMeEtxtName);
		mobileField = (EditText) root.findViewById(R.id.snapContactMeEtxtMobileNo);
		emailField = (EditText) root.findViewById(R.id.snapContactMeEtxtEmail);
		confirmEmailField = (EditText) root.findViewById(R.id.snapContactMeEtxtConfirmEmail);
		backButton = (Button) root.findViewById(R.id.bottomSSBtnBack);
		frontButton = (Button) root.findViewById(R.id.bottomSSBtnFront);
		
		// The shared bottom bar's forward button is relabelled here, and both bar buttons route to
		// onClick.
		frontButton.setText("Send");
		
		backButton.setOnClickListener(this);
		frontButton.setOnClickListener(this);
		
		
		emailField.addTextChangedListener(new TextWatcher()
			{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				// Clearing the email also clears and disables the confirmation, so a stale
				// confirmation cannot be left behind; any text re-enables it with the other hint.
				if (s.toString().length() == 0)
					{
					confirmEmailField.setText(null);
					confirmEmailField.setEnabled(false);
					confirmEmailField.setHint(R.string.prof_confirmemail);
					}
				else
					{
					confirmEmailField.setEnabled(true);
					confirmEmailField.setHint(R.string.prof_confirmEmail_);
					}
				}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				
				}
			
			@Override
			public void afterTextChanged(Editable s)
				{
				
				}
			});
		}
	
	private void loadProfile()
		{
		nameField.setText(profile.getName());
		mobileField.setText(profile.getMobile());
		
		String tempEmail = profile.getEmail();
		
		// A null email leaves both email boxes as the layout set them, while a stored empty string
		// explicitly disables the confirmation.
		if (tempEmail != null)
			{
			emailField.setText(tempEmail);
			confirmEmailField.setText(tempEmail);
			if (tempEmail.length() > 0)
				{
				confirmEmailField.setEnabled(true);
				confirmEmailField.setHint(R.string.prof_confirmEmail_);
				}
			else
				{
				confirmEmailField.setHint(R.string.prof_confirmemail);
				confirmEmailField.setEnabled(false);
				}
			}
		
		String tempSalutation = profile.getSalutation();
		
		// With no stored salutation the first list entry is selected; otherwise the loop picks the
		// first entry equal ignoring case, e.g. stored "mr" matches "Mr", and with no match the
		// spinner keeps its current selection.
		if (tempSalutation == null || tempSalutation.length() == 0)
			{
			salutationSpinner.setSelection(0);
			return;
			}
		
		String[] salutationArray = getActivity().getResources().getStringArray(R.array.salutationList);
		for (int i = 0; i < salutationArray.length; i++)
			{
			if (tempSalutation.equalsIgnoreCase(salutationArray[i]))
				{
				salutationSpinner.setSelection(i);
				break;
				}
			}
		}
	
	public void submit(boolean send)
		{
		// The keyboard is dismissed for each of the four fields before any validation toast can
		// appear.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmEmailField.getWindowToken(), 0);
		
		if (send)
			{
			String name = nameField.getText().toString().trim();
			String mobile = mobileField.getText().toString().trim();
			String email = emailField.getText().toString().trim();
			String confirmEmail = confirmEmailField.getText().toString().trim();
			
			// Mobile is required, and each failed check shows one toast and returns, so nothing is
			// stored and no upload starts.
			if (!InputValidator.isPhoneNumber(mobile))
				{
				Utils.showShortToast(getActivity(), getString(R.string.mobile_error));
				return;
				}
			
			if (email.length() > 0 || confirmEmail.length() > 0)
				{
				if (!InputValidator.isEmailAddress(email))
					{
					Utils.showShortToast(getActivity(), getString(R.string.email_error));
					return;
					}
				
				if (!InputValidator.isEmailAddress(confirmEmail))
					{
					Utils.showShortToast(getActivity(), getString(R.string.confirm_email_error));
					return;
					}
				
				if (!email.equals(confirmEmail))
					{
					Utils.showShortToast(getActivity(), getString(R.string.mail_id_not_equal));
					return;
					}
				}
			
			// The spinner position indexes the same salutationList array that loadProfile
			// searched, so a stored salutation round-trips to the same entry.
			int salutationIndex = salutationSpinner.getSelectedItemPosition();
			String[] salutationArray = getActivity().getResources().getStringArray(R.array.salutationList);
			String salutation = salutationArray[salutationIndex];
			
			activity.snapState.setSalutation(salutation);
			activity.snapState.setName(name);
			activity.snapState.setMobile(mobile);
			activity.snapState.setEmail(email);
			
			// Persisting the values lets the next visit prefill them through loadProfile; an empty
			// email is stored as an empty string.
			profile.setSalutation(salutation);
			profile.setName(name);
			profile.setMobile(mobile);
			profile.setEmail(email);
			}
		else
			{
			// Declining contact stores empty strings rather than the profile values, and the
			// upload still proceeds.
			activity.snapState.setSalutation("");
			activity.snapState.setName("");
			activity.snapState.setMobile("");
			activity.snapState.setEmail("");
			}
		
		activity.startUpload();
		}
	
	@Override
	public void onClick(View v)
		{
		// Back is delegated to the activity's back handling; this fragment never calls
		// submit(false) itself.
		if (v == backButton)
			((SnapActivity) getActivity()).onBackPressed();
		else if (v == frontButton)
			submit(true);
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		activity = (SnapActivity) getActivity();
		profile = AppPreferences.getInstance(getActivity());
		Utils.sendScreenView(getActivity(), "SnapSend_profile_item");
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		View view = inflater.inflate(R.layout.frag_snap_contactme, null);
		return view;
		}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
		{
		super.onViewCreated(view, savedInstanceState);
		// getView returns the view built in onCreateView, so bindViews and loadProfile work on the
		// inflated layout.
		bindViews(getView());
		loadProfile();
		}
	
	}
