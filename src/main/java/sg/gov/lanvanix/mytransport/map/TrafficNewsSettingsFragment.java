/*
 * Shows and edits traffic-news push settings: four time-slot checkboxes (two morning, two night)
 * and ten expressway checkboxes. onCreateView looks up the views and reads the device and account
 * ids, then starts TimeRangesLoadTask. That task gets the four time ranges from a SOAP cache or
 * the web service, binds the slot boxes to them, reloads saved states with restoreToggleStates and
 * attaches the expressway listener. Each later tap starts a SubscriptionUpdateTask that sends one
 * subscription call off the UI thread. On success it saves the new state into AppPreferences; on a
 * rejection or cancel it resets every box from those preferences. The tasks and UI callbacks share
 * the fields subscriptionResponse, lastUpdateResult and expresswayUpdateTask, and
 * isRestoringToggles mutes the expressway listener during resets.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncidentsNotification;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncidentsNotificationTimeRange;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

/**
 * Lint's ValidFragment check is silenced because the class also declares a constructor with
 * arguments. The system recreates fragments through the no-argument constructor, and that one
 * leaves webService unset until onCreateView builds a default client.
 */
@SuppressLint("ValidFragment")
public class TrafficNewsSettingsFragment extends Fragment {
    /**
     * Taken from the inflater in onCreateView and set to null in onDestroyView; listeners and task
     * callbacks read it for toasts, the progress dialog and system services.
     */
    private Context context;
    /**
     * Either given by the argument constructor or, when still null, built with defaults in
     * onCreateView.
     */
    private TransportApiClient webService;
    /**
     * Both start as empty strings and are overwritten in initData. Both are sent with every
     * subscription call. A blank accountId disables every checkbox, and the expressway listener is
     * bound only when both are non-blank.
     */
    private String deviceId = "", accountId = "";
    private TelephonyManager telephonyManager;
    private View rootView;
    /**
     * Gives a 50 ms buzz on every user toggle, for slots and expressways alike.
     */
    private Vibrator vibrator;
    /**
     * The three titles get localized text in initData; the four description views show the loaded
     * time-range labels.
     */
    private TextView headerText, morningTitle, nightTitle, expresswayTitle, morningDescText1, morningDescText2,
            nightDescText1, nightDescText2;
    /**
     * Hidden in findViews and made visible by TimeRangesLoadTask.onPostExecute only once exactly
     * four time ranges are loaded.
     */
    private ScrollView settingScrollView;
    /**
     * Callbacks tell which box changed by comparing references (==), not ids, so these fields must
     * hold the same instances that the listeners receive.
     */
    private CheckBox morningToggle1, morningToggle2, nightToggle1, nightToggle2, ayeToggle, bkeToggle,
            cteToggle, ecpToggle, kjeToggle, kpeToggle, pieToggle, sleToggle, tampinesToggle, marinaToggle;
    private ItemActionCallback listener;
    /**
     * Holds the most recently started SubscriptionUpdateTask. It is replaced on every tap, so
     * onDestroyView can cancel only the latest one.
     */
    private SubscriptionUpdateTask expresswayUpdateTask;
    /**
     * The params array that doInBackground returns. Index 0 is the expressway flag and index 1 the
     * new state. An expressway call has its name at 2 and its box at 3; a time-slot call has its
     * start and end at 2 and 3 and its box at 4.
     */
    private Object[] lastUpdateResult;
    /**
     * The expressway checkbox from index 3 of the last result, which picks the preference setter
     * to call.
     */
    private CompoundButton lastCheckedButton;
    /**
     * Persisted checkbox states. restoreToggleStates reads them back, so they act as the last
     * accepted state.
     */
    private AppPreferences userSettings;
    private TextLibPreferences localizedText;
    /**
     * Written on the background thread and reset to null at the start of each update, then read in
     * onPostExecute. A null value means no call was made, and that case is handled like a success.
     */
    private TrafficIncidentsNotification subscriptionResponse;
    /**
     * Expected to hold four entries: indices 0 and 1 feed the morning boxes, 2 and 3 the night
     * boxes.
     */
    private TrafficIncidentsNotificationTimeRange timeRanges[];
    /**
     * These views live in the host activity's layout, not in rootView. They are hidden while this
     * fragment is shown and made visible again in onDestroyView.
     */
    private ImageButton refreshButton, lbsButton;
    private View refreshButtonSeparator, lbsButtonSeparator;
    /**
     * Also handed to the progress dialog as the task it is tied to.
     */
    private TimeRangesLoadTask timeRangesTask;
    /**
     * True only while restoreToggleStates runs, so its setChecked calls on expressway boxes do not
     * start new server calls.
     */
    private boolean isRestoringToggles;

    /**
     * Used when the system recreates the fragment; webService then stays null until onCreateView
     * builds a default client.
     */
    public TrafficNewsSettingsFragment() {
        super();
    }

    /**
     * Keeps the supplied client, so onCreateView skips building its default one.
     */
    public TrafficNewsSettingsFragment(Object mapsActivity, DatabaseHelper db, TransportApiClient webService) {
        this.webService = webService;
    }

    /**
     * Attaches the shared checkedListener to all ten expressway boxes. It is called after
     * restoreToggleStates, so restoring saved states does not send requests.
     */
    private void bindExpresswayToggles() {
        ayeToggle.setOnCheckedChangeListener(checkedListener);
        bkeToggle.setOnCheckedChangeListener(checkedListener);
        cteToggle.setOnCheckedChangeListener(checkedListener);
        ecpToggle.setOnCheckedChangeListener(checkedListener);
        kjeToggle.setOnCheckedChangeListener(checkedListener);
        kpeToggle.setOnCheckedChangeListener(checkedListener);
        pieToggle.setOnCheckedChangeListener(checkedListener);
        sleToggle.setOnCheckedChangeListener(checkedListener);
        tampinesToggle.setOnCheckedChangeListener(checkedListener);
        marinaToggle.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Uses a click listener, not a checked-change listener. It fires on user taps but not on
     * setChecked, so restoring states never triggers it. Each tap vibrates, sends the slot's range
     * with the box's new state, and may show a hint toast.
     */
    private void bindTimeRangeToggle(CheckBox actionView, final TrafficIncidentsNotificationTimeRange timeRange) {
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    TrafficNewsSettingsFragment.this.vibrator.vibrate(50);
                    // An AsyncTask can run only once, so every tap needs a fresh instance; the
                    // field keeps it for cancelling in onDestroyView.
                    TrafficNewsSettingsFragment.this.expresswayUpdateTask = new SubscriptionUpdateTask();

                 // For morning / night settings
                    if (((CheckBox) v).isChecked())
                        TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(false, true, timeRange
                                .getTimeRangeStart(), timeRange.getTimeRangeEnd(), v);
                    else
                        TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(false, false, timeRange
                                .getTimeRangeStart(), timeRange.getTimeRangeEnd(), v);

                    // Hint rules: after checking a slot with no expressway checked, the
                    // I_TS_NEWS_PUSH_BOTH toast appears. After unchecking a slot, it appears when
                    // some expressway is still checked but no slot is left. Example: AYE is
                    // checked and the user clears the last checked slot, which gives the toast.
                    if (((CheckBox) v).isChecked()) {
                        if (TrafficNewsSettingsFragment.this.ayeToggle.isChecked()
                        		|| TrafficNewsSettingsFragment.this.bkeToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.cteToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.ecpToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.kjeToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.kpeToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.pieToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.sleToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.tampinesToggle.isChecked()
                                || TrafficNewsSettingsFragment.this.marinaToggle.isChecked()) {

                            if (!TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
                            		&& !TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                                    && !TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                                    && !TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                                TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
                            }
                        } else if (TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
                        		|| TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                                || TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                                || TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                            TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
                        }
                    } else if (TrafficNewsSettingsFragment.this.ayeToggle.isChecked()
                			|| TrafficNewsSettingsFragment.this.bkeToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.cteToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.ecpToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.kjeToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.kpeToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.pieToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.sleToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.tampinesToggle.isChecked()
                            || TrafficNewsSettingsFragment.this.marinaToggle.isChecked()) {

                        if (!TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
                        		&& !TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                                && !TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                                && !TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                            TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
                        }
                    }

                } catch (final Throwable t) {
                }
            }
        });
    }

    /**
     * Shared by all ten expressway boxes. It maps the box that changed to the expressway name
     * string sent to the server, starts an update, then may show a hint toast.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Changes made by restoreToggleStates must not send requests or vibrate.
            if (TrafficNewsSettingsFragment.this.isRestoringToggles)
                return;
            TrafficNewsSettingsFragment.this.vibrator.vibrate(50);

            // A new task for each change; params are true (expressway), the new state, the
            // expressway name and the box at index 3.
            TrafficNewsSettingsFragment.this.expresswayUpdateTask = new SubscriptionUpdateTask();
            // For each respective expressway
            if (TrafficNewsSettingsFragment.this.ayeToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Ayer Rajah Expressway (AYE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.bkeToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Bukit Timah Expressway (BKE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.cteToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Central Expressway (CTE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.ecpToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "East Coast Parkway (ECP)", buttonView);
            else if(TrafficNewsSettingsFragment.this.kjeToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Kranji Expressway (KJE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.kpeToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Kallang-Paya Lebar Expressway (KPE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.pieToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Pan-Island Expressway (PIE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.sleToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Seletar Expressway (SLE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.tampinesToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Tampines Expressway (TPE)", buttonView);
            else if(TrafficNewsSettingsFragment.this.marinaToggle == buttonView)
            	TrafficNewsSettingsFragment.this.expresswayUpdateTask.execute(true, isChecked, "Marina Coastal Expressway (MCE)", buttonView);

            // Hint rules: checking an expressway while no slot is checked shows the toast.
            // Unchecking the last expressway while some slot is still checked shows it. Unchecking
            // one while others stay checked and no slot is checked also shows it.
            if (isChecked) {
                if (!TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
                		&& !TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                        && !TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                        && !TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                    TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
                }
            } else if (!TrafficNewsSettingsFragment.this.ayeToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.bkeToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.cteToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.ecpToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.kjeToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.kpeToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.pieToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.sleToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.tampinesToggle.isChecked()
                    && !TrafficNewsSettingsFragment.this.marinaToggle.isChecked()) {

                if (TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
                		|| TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                        || TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                        || TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                    TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
                }
            } else if (!TrafficNewsSettingsFragment.this.morningToggle1.isChecked()
            		&& !TrafficNewsSettingsFragment.this.morningToggle2.isChecked()
                    && !TrafficNewsSettingsFragment.this.nightToggle1.isChecked()
                    && !TrafficNewsSettingsFragment.this.nightToggle2.isChecked()) {
                TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_TS_NEWS_PUSH_BOTH", 0);
            }
        }
    };

    /**
     * Must run after findViews, since it writes into the title views. getDeviceId needs the
     * READ_PHONE_STATE permission and throws a SecurityException without it.
     */
    private void initData() {
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.deviceId = this.telephonyManager.getDeviceId();
        this.userSettings = AppPreferences.getInstance(this.context);
        // A blank account id here makes TimeRangesLoadTask disable all checkboxes later.
        this.accountId = this.userSettings.getAccountId();

        this.localizedText = TextLibPreferences.getInstance(this.context);
        // If a localized lookup throws, the remaining titles keep their layout text.
        try {
            this.morningTitle.setText(this.localizedText.getText("MORN_SLOT_NOT_WKDAY"));
            this.nightTitle.setText(this.localizedText.getText("EVE_SLOT_NOT_WKDAY"));
            this.expresswayTitle.setText(this.localizedText.getText("EXPWAY_WKDAY"));
        } catch (Throwable t) {
        }
    }

    /**
     * Removes every checkbox listener. onDestroyView calls it before setting the fields to null,
     * so no callback runs later against the nulled fields.
     */
    private void unbindListeners() {
        this.morningToggle1.setOnClickListener(null);
        this.morningToggle2.setOnClickListener(null);
        this.nightToggle1.setOnClickListener(null);
        this.nightToggle2.setOnClickListener(null);
        this.ayeToggle.setOnCheckedChangeListener(null);
        this.bkeToggle.setOnCheckedChangeListener(null);
        this.cteToggle.setOnCheckedChangeListener(null);
        this.ecpToggle.setOnCheckedChangeListener(null);
        this.kjeToggle.setOnCheckedChangeListener(null);
        this.kpeToggle.setOnCheckedChangeListener(null);
        this.pieToggle.setOnCheckedChangeListener(null);
        this.sleToggle.setOnCheckedChangeListener(null);
        this.tampinesToggle.setOnCheckedChangeListener(null);
        this.marinaToggle.setOnCheckedChangeListener(null);
    }

    /**
     * Reloads every checkbox from AppPreferences, which holds the last state the server did not
     * reject. It is used to roll the UI back after a failed or cancelled update. While it runs,
     * checkedListener ignores the changes it makes to the expressway boxes.
     */
    private void restoreToggleStates() {
        // Set before any setChecked call so the expressway listener returns early. The finally
        // block clears it even if a preference read throws; otherwise later user changes would be
        // ignored.
        this.isRestoringToggles = true;
        try {
            this.morningToggle1.setChecked(this.userSettings.isMorningOneChecked());
            this.morningToggle2.setChecked(this.userSettings.isMorningTwoChecked());
            this.nightToggle1.setChecked(this.userSettings.isNightOneChecked());
            this.nightToggle2.setChecked(this.userSettings.isNightTwoChecked());
            this.ayeToggle.setChecked(this.userSettings.isAyeChecked());
            this.bkeToggle.setChecked(this.userSettings.isBkeChecked());
            this.cteToggle.setChecked(this.userSettings.isCteChecked());
            this.ecpToggle.setChecked(this.userSettings.isEcpChecked());
            this.kjeToggle.setChecked(this.userSettings.isKjeChecked());
            this.kpeToggle.setChecked(this.userSettings.isKpeChecked());
            this.pieToggle.setChecked(this.userSettings.isPieChecked());
            this.sleToggle.setChecked(this.userSettings.isSleChecked());
            this.tampinesToggle.setChecked(this.userSettings.isTpeChecked());
            this.marinaToggle.setChecked(this.userSettings.isMceChecked());
        } finally {
            this.isRestoringToggles = false;
        }
    }

    /**
     * Host-activity buttons are looked up through getActivity(), the settings views through
     * rootView. The settings section stays hidden until the time ranges arrive, so no box can be
     * tapped before its listener is bound.
     */
    private void findViews() {
        this.refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
        this.refreshButtonSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
        this.lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        this.lbsButtonSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
        // Hidden while these settings are shown; onDestroyView makes them visible again.
        setRefreshButtonVisible(false);
        setLbsButtonVisible(false);

        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.settingScrollView = (ScrollView) this.rootView.findViewById(R.id.setting_section_scrollview);
        this.settingScrollView.setVisibility(View.GONE);
        this.headerText = (TextView) this.rootView.findViewById(R.id.General_Fragment_Header_col_1);
        this.expresswayTitle = (TextView) this.rootView.findViewById(R.id.title_expressway);
        this.nightTitle = (TextView) this.rootView.findViewById(R.id.title_morning_night);
        this.morningTitle = (TextView) this.rootView.findViewById(R.id.title_morning_day);
        
        this.morningDescText1 = (TextView) this.rootView.findViewById(R.id.morning_setting_desc_1);
        this.morningDescText2 = (TextView) this.rootView.findViewById(R.id.morning_setting_desc_2);
        this.nightDescText1 = (TextView) this.rootView.findViewById(R.id.night_setting_desc_1);
        this.nightDescText2 = (TextView) this.rootView.findViewById(R.id.night_setting_desc_2);
        
        // The header text comes from string resources, while the section titles use localized text
        // set in initData.
        this.headerText.setText(getResources().getString(R.string.traffic_news_Settings));

        this.morningToggle1 = (CheckBox) this.rootView.findViewById(R.id.morning_setting_toggle_1);
        this.morningToggle2 = (CheckBox) this.rootView.findViewById(R.id.morning_setting_toggle_2);
        this.nightToggle1 = (CheckBox) this.rootView.findViewById(R.id.night_setting_toggle_1);
        this.nightToggle2 = (CheckBox) this.rootView.findViewById(R.id.night_setting_toggle_2);

        this.ayeToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnAYE);
        this.bkeToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnBKE);
        this.cteToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnCTE);
        this.ecpToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnECP);
        this.kjeToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnKJE);
        this.kpeToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnKPE);
        this.pieToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnPIE);
        this.sleToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnSLE);
        this.tampinesToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnTPE);
        this.marinaToggle = (CheckBox) this.rootView.findViewById(R.id.exp_regBtnMCE);
        
    }

    /**
     * Shows or hides the refresh button and its separator together. findViews must have run first,
     * or the fields are null.
     */
    public void setRefreshButtonVisible(boolean isVisible) {
        if (isVisible) {
            this.refreshButton.setVisibility(View.VISIBLE);
            this.refreshButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            this.refreshButton.setVisibility(View.GONE);
            this.refreshButtonSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the location button and its separator together, with the same need for
     * findViews to have run first.
     */
    public void setLbsButtonVisible(boolean isVisible) {
        if (isVisible) {
            this.lbsButton.setVisibility(View.VISIBLE);
            this.lbsButtonSeparator.setVisibility(View.VISIBLE);
        } else {
            this.lbsButton.setVisibility(View.GONE);
            this.lbsButtonSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement ItemActionCallback. If it does not, a ClassCastException is
     * thrown with the activity's text and a resource message.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Kept until onDestroyView sets it to null.
            this.listener = (ItemActionCallback) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + this.getString(R.string.implementListener));
        }
    }

    /**
     * Runs in a fixed order: inflate, take the context, make sure a client exists, find views,
     * read ids and titles, then start loading. The load task comes last because its onPostExecute
     * uses every view and id set before it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.rootView = inflater.inflate(R.layout.fragmentlist_trafficnews_settings, container, false);
        this.context = inflater.getContext();

        // Reached when the no-argument constructor was used and no client was given.
        if (this.webService == null)
            this.webService = new TransportApiClient(AppConstants.appDomain, "/mtc/api/soap?wsdl", 443, 10000, 20000,
                    "http://ws.mobile.example/", "YOUR_APP_ID", "v2.0", true);

        findViews();
        initData();

        // A new task per view creation, since an AsyncTask instance cannot be run twice.
        this.timeRangesTask = new TimeRangesLoadTask();
        this.timeRangesTask.execute();

        return this.rootView;
    }

    /**
     * Cancels both tasks so their results do not land on views being torn down. It dismisses any
     * progress dialog and restores the host buttons, then drops view and service references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.timeRangesTask != null)
            this.timeRangesTask.cancel(true);
        if (this.expresswayUpdateTask != null)
            this.expresswayUpdateTask.cancel(true);
        TransportUtils.dismissProgress();
        // Must come before the checkbox fields are set to null, because it calls methods on them.
        unbindListeners();
        // Undoes the hiding done in findViews.
        setRefreshButtonVisible(true);
        setLbsButtonVisible(true);
        this.localizedText = null;
        this.lbsButton = null;

        this.listener = null;
        this.context = null;
        this.vibrator = null;
        this.morningToggle1 = null;
        this.morningToggle2 = null;
        this.nightToggle1 = null;
        this.nightToggle2 = null;
        this.ayeToggle = null;
        this.bkeToggle = null;
        this.cteToggle = null;
        this.ecpToggle = null;
        this.kjeToggle = null;
        this.kpeToggle = null;
        this.pieToggle = null;
        this.sleToggle = null;
        this.tampinesToggle = null;
        this.marinaToggle = null;
        this.lastCheckedButton = null;
        this.telephonyManager = null;
        this.lastUpdateResult = null;
        this.subscriptionResponse = null;

        // Passes the inflated root view to TransportUtils.recycleView.
        TransportUtils.recycleView(this.rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, including returns from other screens.
        AnalyticsTracker.trackScreenView(getActivity(), "TrafficNews_myconcierge_list");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends one subscription change on a background thread. What is sent depends on the morning
     * and night enabled flags in preferences and on whether the change came from an expressway box
     * or a slot box. The params array goes back unchanged to onPostExecute.
     */
    class SubscriptionUpdateTask extends AsyncTask {
        @Override
        protected Object doInBackground(final Object... params) {
            try {
            	TrafficNewsSettingsFragment.this.userSettings.getMorningTimes();
            	TrafficNewsSettingsFragment.this.userSettings.getNightTimes();

                final boolean isExpressway = (Boolean) params[0];
                final boolean isChecked = (Boolean) params[1];

                // Cleared so onPostExecute never sees the response of an earlier task when this
                // one sends nothing.
                TrafficNewsSettingsFragment.this.subscriptionResponse = null;

                // Both morning and night enabled: an expressway change sends its name and state
                // with the time fields null, and a slot change sends its range and state with the
                // expressway fields null.
                if (TrafficNewsSettingsFragment.this.userSettings.isMorningEnabled() && TrafficNewsSettingsFragment.this.userSettings.isNightEnabled()) {
                    if (isExpressway) {
                        final String expresswayId = (String) params[2];
                        TrafficNewsSettingsFragment.this.subscriptionResponse = TrafficNewsSettingsFragment.this.webService
                                .setTrafficIncidentsNotificationSubscription(TrafficNewsSettingsFragment.this.deviceId,
                                		TrafficNewsSettingsFragment.this.accountId, AppConstants.pushPlatform, expresswayId,
                                        Boolean.toString(isChecked), null, null, null);

                    } else {
                        final String timeRangeFrom = (String) params[2];
                        final String timeRangeTo = (String) params[3];
                        TrafficNewsSettingsFragment.this.subscriptionResponse = TrafficNewsSettingsFragment.this.webService
                                .setTrafficIncidentsNotificationSubscription(TrafficNewsSettingsFragment.this.deviceId,
                                		TrafficNewsSettingsFragment.this.accountId, AppConstants.pushPlatform, null, null,
                                        timeRangeFrom, timeRangeTo, Boolean.toString(isChecked));
                    }
                } else if (TrafficNewsSettingsFragment.this.userSettings.isMorningEnabled()
                		&& !TrafficNewsSettingsFragment.this.userSettings.isNightEnabled()) {

                	if(!isExpressway && isChecked) {

                        final String timeRangeFrom = (String) params[2];
                        final String timeRangeTo = (String) params[3];
                        final String[] morningTimes = TrafficNewsSettingsFragment.this.userSettings.getMorningTimes();

                        TrafficNewsSettingsFragment.this.subscriptionResponse = TrafficNewsSettingsFragment.this.webService
                                .setTrafficIncidentsNotificationSubscription(TrafficNewsSettingsFragment.this.deviceId,
                                		TrafficNewsSettingsFragment.this.accountId, AppConstants.pushPlatform, morningTimes[0], morningTimes[1],
                                        timeRangeFrom, timeRangeTo, Boolean.toString(isChecked));
                	}

                } else if (!TrafficNewsSettingsFragment.this.userSettings.isMorningEnabled()
                		&& TrafficNewsSettingsFragment.this.userSettings.isNightEnabled()) {

                    // In every other case no call is made, subscriptionResponse stays null, and
                    // onPostExecute saves the new checkbox state as if it had succeeded.
                    if (isExpressway && isChecked) {
                        final String[] settingsParam = TrafficNewsSettingsFragment.this.userSettings.getNightTimes();
                        final String expresswayId = (String) params[2];

                        TrafficNewsSettingsFragment.this.subscriptionResponse = TrafficNewsSettingsFragment.this.webService
                                .setTrafficIncidentsNotificationSubscription(TrafficNewsSettingsFragment.this.deviceId,
                                		TrafficNewsSettingsFragment.this.accountId, AppConstants.pushPlatform, expresswayId, "true",
                                        settingsParam[0], settingsParam[1], settingsParam[2]);
                    }
                }
            } catch (final Throwable t) {
                // Any failure, including a cast error on params or a network error, cancels the
                // task. onCancelled then runs instead of onPostExecute and rolls the boxes back.
                cancel(true);
            }
            // Returns the params array itself so onPostExecute can find the flag and the changed
            // box.
            return params;
        }

        /**
         * Runs after a failure in doInBackground or a cancel, for example from onDestroyView. It
         * shows the generic error toast and resets all boxes to their saved states.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_GEN_ERR", 0);
                TrafficNewsSettingsFragment.this.restoreToggleStates();
                TransportUtils.dismissProgress();
            } catch (Throwable t) {
            }
        }

        /**
         * A non-null response whose getSuccess is false means the server refused.
         * restoreToggleStates then resets the UI without a new request. Example: PIE is unchecked
         * in preferences, the user checks it, and the server refuses, so the box goes back to
         * unchecked. A success, or no call at all, saves the change instead.
         */
        @Override
        protected void onPostExecute(final Object result) {
            try {
                if ((TrafficNewsSettingsFragment.this.subscriptionResponse != null)
                        && !TrafficNewsSettingsFragment.this.subscriptionResponse.getSuccess()) {
                    TrafficNewsSettingsFragment.this.restoreToggleStates();
                } else {
                    TrafficNewsSettingsFragment.this.lastUpdateResult = (Object[]) result;
                    // Index 0 tells an expressway change (true) from a time-slot change (false).
                    if ((Boolean) TrafficNewsSettingsFragment.this.lastUpdateResult[0]) {

                        final boolean isChecked = (Boolean) TrafficNewsSettingsFragment.this.lastUpdateResult[1];
                        // The expressway box is at index 3 because index 2 holds the expressway
                        // name.
                        TrafficNewsSettingsFragment.this.lastCheckedButton = (CompoundButton) TrafficNewsSettingsFragment.this.lastUpdateResult[3];

                        if (TrafficNewsSettingsFragment.this.ayeToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setAyeEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.bkeToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setBkeEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.cteToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setCteEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.ecpToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setEcpEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.kjeToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setKjeEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.kpeToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setKpeEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.pieToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setPieEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.sleToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setSleEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.tampinesToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setTpeEnabled(isChecked);

                        } else if (TrafficNewsSettingsFragment.this.marinaToggle == TrafficNewsSettingsFragment.this.lastCheckedButton) {
                        	TrafficNewsSettingsFragment.this.userSettings.setMceEnabled(isChecked);
                        }

                    } else {

                        // The slot box is at index 4 because indices 2 and 3 hold the range start
                        // and end.
                        final View v = (View) TrafficNewsSettingsFragment.this.lastUpdateResult[4];
                        // Reads the box's current state rather than index 1; the two match unless
                        // the box changed again while the call was running.
                        if (((CheckBox) v).isChecked()) {
                            if (TrafficNewsSettingsFragment.this.morningToggle1 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setMorningOneEnabled(true);

                            } else if (TrafficNewsSettingsFragment.this.morningToggle2 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setMorningTwoEnabled(true);

                            } else if (TrafficNewsSettingsFragment.this.nightToggle1 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setNightOneEnabled(true);

                            } else if (TrafficNewsSettingsFragment.this.nightToggle2 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setNightTwoEnabled(true);
                            }
                        } else {
                            if (TrafficNewsSettingsFragment.this.morningToggle1 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setMorningOneEnabled(false);

                            } else if (TrafficNewsSettingsFragment.this.morningToggle2 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setMorningTwoEnabled(false);

                            } else if (TrafficNewsSettingsFragment.this.nightToggle1 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setNightOneEnabled(false);

                            } else if (TrafficNewsSettingsFragment.this.nightToggle2 == v) {
                            	TrafficNewsSettingsFragment.this.userSettings.setNightTwoEnabled(false);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
            } finally {
                // Dismisses the dialog in every outcome, including a rollback or an exception
                // above.
                TransportUtils.dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is tied to this task and shown before doInBackground starts.
            TransportUtils.showCancellableProgress(TrafficNewsSettingsFragment.this.context, "",
                    TrafficNewsSettingsFragment.this.context.getString(R.string.Loading), this);
        }
    }

    /**
     * Gets the list of notification time ranges, from the SOAP cache when present or else from the
     * web service. It then sets up the settings screen, or shows an error when the list is
     * unusable.
     */
    class TimeRangesLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(final Object... params) {
            try {
                // The network path runs when the cache check for this key returns false; otherwise
                // the cached array is used.
                if (!SoapCaching.getSoapCaching(TrafficNewsSettingsFragment.this.context)
                        .containsKeyIfNullRemove("trafficNewsSettingFragment")) {
                    // doInBackground runs off the UI thread, so the dialog is posted to it. It is
                    // shown only on the network path, so cached loads show no dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            TransportUtils.showCancellableProgress(TrafficNewsSettingsFragment.this.context, "",
                                    TrafficNewsSettingsFragment.this.context.getString(R.string.Loading),
                                    TrafficNewsSettingsFragment.this.timeRangesTask);
                        }
                    });
                    TrafficNewsSettingsFragment.this.timeRanges = TrafficNewsSettingsFragment.this.webService
                            .getTrafficIncidentsNotificationTimeRanges();
                    // Only non-empty results are cached, so an empty array triggers a new request
                    // next time. A null result throws here and ends in cancel.
                    if (TrafficNewsSettingsFragment.this.timeRanges.length > 0) {
                        SoapCaching.getSoapCaching(TrafficNewsSettingsFragment.this.context).saveToCache(
                                "trafficNewsSettingFragment", TrafficNewsSettingsFragment.this.timeRanges);
                    }
                } else {
                    TrafficNewsSettingsFragment.this.timeRanges = (TrafficIncidentsNotificationTimeRange[]) SoapCaching
                            .getSoapCaching(TrafficNewsSettingsFragment.this.context)
                            .getFromCache("trafficNewsSettingFragment");
                }
                // The result also goes to onPostExecute, which assigns it to timeRanges again.
                return TrafficNewsSettingsFragment.this.timeRanges;
            } catch (final Throwable t) {
                // onCancelled shows the error toast and dismisses the dialog; the settings section
                // stays hidden.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_GEN_ERR", 0);
                TransportUtils.dismissProgress();
            } catch (Throwable t) {
            }
        }

        /**
         * Needs exactly four ranges, in the order morning 1, morning 2, night 1, night 2. Example:
         * a three-entry result leaves isValidTimeRange false, so the section stays hidden and the
         * generic error is shown.
         */
        @Override
        protected void onPostExecute(final Object result) {
            boolean isValidTimeRange = false;
            if (result != null) {
                try {
                    TrafficNewsSettingsFragment.this.timeRanges = (TrafficIncidentsNotificationTimeRange[]) result;
                    // Only dealing with 4 time ranges
                    if (TrafficNewsSettingsFragment.this.timeRanges.length == 4) {
                        // Binding a slot box also puts the range's label into the matching
                        // description view.
                        bindTimeRangeToggle(TrafficNewsSettingsFragment.this.morningToggle1,
                                TrafficNewsSettingsFragment.this.timeRanges[0]);
                        TrafficNewsSettingsFragment.this.morningDescText1
                        .setText(TrafficNewsSettingsFragment.this.timeRanges[0].getLabel());
                        
                        bindTimeRangeToggle(TrafficNewsSettingsFragment.this.morningToggle2,
                                TrafficNewsSettingsFragment.this.timeRanges[1]);
                        TrafficNewsSettingsFragment.this.morningDescText2
                        .setText(TrafficNewsSettingsFragment.this.timeRanges[1].getLabel());

                        bindTimeRangeToggle(TrafficNewsSettingsFragment.this.nightToggle1,
                                TrafficNewsSettingsFragment.this.timeRanges[2]);
                        TrafficNewsSettingsFragment.this.nightDescText1
                        .setText(TrafficNewsSettingsFragment.this.timeRanges[2].getLabel());

                        bindTimeRangeToggle(TrafficNewsSettingsFragment.this.nightToggle2,
                                TrafficNewsSettingsFragment.this.timeRanges[3]);
                        TrafficNewsSettingsFragment.this.nightDescText2
                        .setText(TrafficNewsSettingsFragment.this.timeRanges[3].getLabel());
                        
                        isValidTimeRange = true;
                    }
                } catch (final Exception e) {
                    TrafficNewsSettingsFragment.this.settingScrollView.setVisibility(View.GONE);
                    TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_GEN_ERR", 0);
                    TransportUtils.dismissProgress();
                    return;
                } catch (final Throwable t) {
                    TrafficNewsSettingsFragment.this.settingScrollView.setVisibility(View.GONE);
                    TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_GEN_ERR", 0);
                    TransportUtils.dismissProgress();
                    throw t;
                }
            }
            if (isValidTimeRange) {
                // With no account id, every box is disabled and the section is shown read-only.
                // restoreToggleStates is not called, so the boxes keep their layout states.
                if (StringUtils.isBlank(TrafficNewsSettingsFragment.this.accountId)) {
                    TransportUtils.dismissProgress();
                    TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "A_ACC_MISSING", 0);
                    TrafficNewsSettingsFragment.this.morningToggle1.setEnabled(false);
                    TrafficNewsSettingsFragment.this.morningToggle2.setEnabled(false);
                    TrafficNewsSettingsFragment.this.nightToggle1.setEnabled(false);
                    TrafficNewsSettingsFragment.this.nightToggle2.setEnabled(false);

                    TrafficNewsSettingsFragment.this.ayeToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.bkeToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.cteToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.ecpToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.kjeToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.kpeToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.pieToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.sleToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.tampinesToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.marinaToggle.setEnabled(false);
                    TrafficNewsSettingsFragment.this.settingScrollView.setVisibility(View.VISIBLE);
                } else {
                    // Restores saved states before binding the expressway listener, so the restore
                    // sends nothing. The slot boxes were bound earlier, but their click listeners
                    // do not fire on setChecked.
                    TrafficNewsSettingsFragment.this.restoreToggleStates();
                    TrafficNewsSettingsFragment.this.settingScrollView.setVisibility(View.VISIBLE);
                    // When the device id is blank, the expressway boxes show their saved states
                    // but no listener is attached, so taps only flip the box.
                    if (!StringUtils.isBlank(TrafficNewsSettingsFragment.this.accountId)
                            && !StringUtils.isBlank(TrafficNewsSettingsFragment.this.deviceId)) {
                        bindExpresswayToggles();
                    }
                    TransportUtils.dismissProgress();
                }
            } else {
                // Reached when the result is null or its length is not four.
                TrafficNewsSettingsFragment.this.settingScrollView.setVisibility(View.GONE);
                TransportUtils.showToastText(TrafficNewsSettingsFragment.this.context, "I_GEN_ERR", 0);
                TransportUtils.dismissProgress();
            }
        }

        /**
         * No dialog here: doInBackground shows one only when it must call the web service.
         */
        @Override
        protected void onPreExecute() {
        }
    }
}
