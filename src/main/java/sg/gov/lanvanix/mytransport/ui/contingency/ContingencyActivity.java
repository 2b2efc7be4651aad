package sg.gov.lanvanix.mytransport.ui.contingency;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.FreeBoardDefaultFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.FreeMrtDefaultFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.StationExitFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.StationExitsFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.SystemMapFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.fragments.SystemNetworkFragment;
import sg.gov.lanvanix.mytransport.ui.contingency.model.BusStop;
import sg.gov.lanvanix.mytransport.ui.contingency.model.Contingency;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyContent;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.DisruptionHistory;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchedule;
import sg.gov.lanvanix.mytransport.ui.contingency.model.TrainLine;
import sg.gov.lanvanix.mytransport.ui.contingency.service.AlarmReceiver;
import sg.gov.lanvanix.mytransport.ui.contingency.service.StaticDataService;
import sg.gov.lanvanix.mytransport.util.AppPreferences;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

/**
 * Find-My-Way: the guide for one train station (the nearest to the last known location, or the one
 * picked in SearchStationActivity), by tab, with the current train disruption if one is active. The
 * disruption comes from the dynamic contingency message; it ends at its expiry (AlarmReceiver's
 * EXPIRY_INTENT), on a push (NOTIFICATION_INTENT) the guide is reloaded, and pulling down reloads it.
 */
public class ContingencyActivity extends BaseActionBarActivity {

    static final int REQUEST_STATION = 2001;
    private static final int EXPIRY_ALARM_ID = 117;
    public static final String TAB_BUS = "bus";
    public static final String TAB_SHUTTLE = "shuttle";
    public static final String TAB_EXITS = "exits";
    public static final String TAB_MAP = "map";

    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private SwipeRefreshLayout swipeLayout;
    private ScrollView scrollView;
    private String currentTabTag = TAB_BUS;

    private String stationCode;
    private ContingencyTrainStation currentStation;
    private Contingency contingency;
    private ContingencyContent content;
    private String examDate;
    private boolean askedForStation;
    private boolean importStarted;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alarm ends the disruption without asking the server again.
            load(!"EXPIRY_INTENT".equals(intent.getAction()));
        }
    };

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public Typeface getMediumTypeface() {
        return mediumTypeface;
    }

    public ContingencyTrainStation getCurrentStation() {
        return currentStation;
    }

    public Contingency getContingency() {
        return contingency;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public String getCurrentTabTag() {
        return currentTabTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contingency);
        setTitleText(R.string.contingency_guide);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Helvetica Neue.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueMed.ttf");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeCont);
        scrollView = (ScrollView) findViewById(R.id.scrollViewCont);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });

        findViewById(R.id.layoutContStation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForStation();
            }
        });
        findViewById(R.id.layoutContDisruption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content != null && content.getHistory() != null) {
                    Intent intent = new Intent(ContingencyActivity.this, ContingencyDisruptActivity.class);
                    intent.putParcelableArrayListExtra("history", new ArrayList<DisruptionHistory>(Arrays.asList(content.getHistory())));
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.txtContSeab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContingencyActivity.this, SEABActivity.class);
                intent.putExtra("selectedStation", stationCode);
                intent.putExtra("exam_date", examDate);
                startActivity(intent);
            }
        });
        findViewById(R.id.txtContSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContingencyActivity.this, ContingecySettingsActivity.class));
            }
        });
        findViewById(R.id.txtContFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContingencyActivity.this, ContingencyFeedbackActivity.class));
            }
        });
        bindTab(R.id.tabContBus, TAB_BUS);
        bindTab(R.id.tabContShuttle, TAB_SHUTTLE);
        bindTab(R.id.tabContExits, TAB_EXITS);
        bindTab(R.id.tabContMap, TAB_MAP);

        IntentFilter filter = new IntentFilter();
        filter.addAction("STATIC_DATA_DOWNLOAD_INTENT");
        filter.addAction("NOTIFICATION_INTENT");
        filter.addAction("EXPIRY_INTENT");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        readStation(getIntent());
        load(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readStation(intent);
        load(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STATION && resultCode == RESULT_OK && data != null) {
            readStation(data);
            load(true);
        }
    }

    private void readStation(Intent intent) {
        ContingencyTrainStation picked = intent != null ? (ContingencyTrainStation) intent.getParcelableExtra("selectedStation") : null;
        if (picked != null) {
            stationCode = picked.getStationCode();
        }
    }

    private void askForStation() {
        askedForStation = true;
        Intent intent = new Intent(this, SearchStationActivity.class);
        if (currentStation != null) {
            intent.putExtra("selectedStation", currentStation);
        }
        startActivityForResult(intent, REQUEST_STATION);
    }

    private void bindTab(int id, final String tag) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tag);
            }
        });
    }

    private void showTab(String tag) {
        currentTabTag = tag;
        int[] tabs = {R.id.tabContBus, R.id.tabContShuttle, R.id.tabContExits, R.id.tabContMap};
        String[] tags = {TAB_BUS, TAB_SHUTTLE, TAB_EXITS, TAB_MAP};
        for (int i = 0; i < tabs.length; i++) {
            findViewById(tabs[i]).setSelected(tags[i].equals(tag));
        }
        if (currentStation == null) {
            return;
        }
        // The map views need the network; offline the exits list and the network image stand in.
        boolean online = Utils.isNetworkConnected(this);
        Fragment fragment;
        if (TAB_SHUTTLE.equals(tag)) {
            fragment = new FreeMrtDefaultFragment();
        } else if (TAB_EXITS.equals(tag)) {
            fragment = online ? new StationExitFragment() : new StationExitsFragment();
        } else if (TAB_MAP.equals(tag)) {
            fragment = online ? new SystemMapFragment() : new SystemNetworkFragment();
        } else {
            fragment = new FreeBoardDefaultFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contTabContent, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Loads the station and its contingency in the background. fetch false leaves out the dynamic
     * message, so no disruption is shown (used when the disruption expires).
     */
    private void load(boolean fetch) {
        if (!importStarted && DbUtil.isContingencyEmpty(DbUtil.getHelper(this)) && !StaticDataService.downloadInProgress) {
            importStarted = true;
            // The guide is built from the static data: import it first; its broadcast loads again.
            TransportUtils.startDataServices(this);
        }
        new LoadTask(fetch).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean fetch;
        private ContingencyTrainStation station;
        private Contingency built;
        private ContingencyContent fetched;
        private String periodId = "";
        private String expiry = "";
        private String exam;

        LoadTask(boolean fetch) {
            this.fetch = fetch;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Context context = ContingencyActivity.this;
                DatabaseHelper helper = DbUtil.getHelper(context);
                // Until the static data is in, there is nothing to show; its broadcast loads again.
                if (DbUtil.isContingencyEmpty(helper) || DbUtil.getValidTrainStations(helper).isEmpty()) {
                    return false;
                }
                String code = stationCode;
                if (code == null) {
                    Location location = TransportUtils.getLastKnownLocation(context);
                    ContingencyTrainStation nearest = location != null ? ContingencyUtils.findNearestTrainStation(context, location) : null;
                    code = nearest != null ? nearest.getStationCode() : null;
                }
                if (code == null) {
                    return true;
                }
                station = DbUtil.getContingencyStationForCode(code, helper);
                if (fetch) {
                    String json = ContingencyUtils.fetchDynamicMessage(context);
                    if (json != null && !json.isEmpty()) {
                        fetched = new Gson().fromJson(json, ContingencyContent.class);
                        JSONObject message = new JSONObject(json);
                        periodId = message.optString("period_id");
                        expiry = message.optString("expiry_date");
                    }
                }
                built = ContingencyUtils.buildContingency(context, fetched != null ? fetched.getModes() : null, station);
                String today = dateFormat.format(new Date());
                List<SeabSchedule> exams = DbUtil.getSeabScheduleByDate(today, helper);
                if (exams != null && !exams.isEmpty() && station != null && station.getSeabSchool() != null && !station.getSeabSchool().isEmpty()) {
                    exam = today;
                }
                return true;
            } catch (Exception e) {
                Log.e("ContingencyActivity", "Loading the contingency guide failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            if (isFinishing()) {
                return;
            }
            swipeLayout.setRefreshing(false);
            if (!loaded) {
                return;
            }
            if (station == null) {
                if (!askedForStation) {
                    askForStation();
                }
                return;
            }
            currentStation = station;
            stationCode = station.getStationCode();
            contingency = built;
            content = fetched;
            examDate = exam;
            showDisruption(periodId, expiry);
            showStation();
            showTab(currentTabTag);
        }
    }

    private void showStation() {
        TextView name = (TextView) findViewById(R.id.txtContStation);
        name.setTypeface(mediumTypeface);
        name.setText(currentStation.getStationName());
        ((TextView) findViewById(R.id.txtContStationCode)).setText(currentStation.getStationCode().replace("|", " / "));
        TextView seab = (TextView) findViewById(R.id.txtContSeab);
        if (examDate != null) {
            seab.setText(getString(R.string.cont_seab_link, currentStation.getStationName()));
            seab.setVisibility(View.VISIBLE);
        } else {
            seab.setVisibility(View.GONE);
        }
    }

    private boolean isDisrupted() {
        return content != null && content.getModes() != null && content.getModes().getSegments() != null
                && content.getModes().getSegments().length > 0;
    }

    /**
     * Shows the active disruption (latest message, affected lines, whether this station is affected
     * and its free buses) and arms the alarm for its expiry, or hides it and forgets the period.
     */
    private void showDisruption(String periodId, String expiry) {
        View panel = findViewById(R.id.layoutContDisruption);
        TextView status = (TextView) findViewById(R.id.txtContStatus);
        Utils.contingencyActive = isDisrupted();
        AppPreferences.getInstance(this).setContingencyPeriodId(Utils.contingencyActive ? periodId : "");
        cancelExpiryAlarm();
        if (!Utils.contingencyActive) {
            panel.setVisibility(View.GONE);
            status.setText(R.string.cont_status_normal);
            return;
        }
        status.setText(R.string.cont_status_disrupted);
        panel.setVisibility(View.VISIBLE);

        DisruptionHistory latest = null;
        if (content.getHistory() != null) {
            for (DisruptionHistory h : content.getHistory()) {
                if (latest == null || h.getCreatedDate().compareTo(latest.getCreatedDate()) > 0) {
                    latest = h;
                }
            }
        }
        ((TextView) findViewById(R.id.txtContMessage)).setText(latest != null ? latest.getContent() : "");

        List<String> lines = new ArrayList<String>();
        if (contingency.getLines() != null) {
            for (TrainLine line : contingency.getLines()) {
                if (line != null) {
                    lines.add(line.getLongName());
                }
            }
        }
        ((TextView) findViewById(R.id.txtContLines)).setText(getString(R.string.cont_affected_lines, TextUtils.join(", ", lines)));
        ((TextView) findViewById(R.id.txtContAffected)).setText(contingency.isAffected()
                ? getString(R.string.cont_station_affected, currentStation.getStationName())
                : getString(R.string.cont_station_not_affected, currentStation.getStationName()));

        StringBuilder buses = new StringBuilder();
        if ((contingency.isHasFreeBoardingBus() || contingency.islandWideFreeBus()) && contingency.getMapBuses() != null) {
            for (BusStop stop : contingency.getMapBuses()) {
                if (stop == null || TextUtils.isEmpty(stop.getFreeBusService())) {
                    continue;
                }
                buses.append(buses.length() > 0 ? "\n" : "").append(stop.getBusStopName() != null ? stop.getBusStopName() : stop.getCode());
                if (!TextUtils.isEmpty(stop.getExit())) {
                    buses.append(" (Exit ").append(stop.getExit()).append(")");
                }
                buses.append(": ").append(stop.getFreeBusService());
            }
        }
        TextView freeBus = (TextView) findViewById(R.id.txtContFreeBus);
        freeBus.setText(buses.length() > 0 ? getString(R.string.cont_free_buses) + "\n" + buses : "");
        freeBus.setVisibility(buses.length() > 0 ? View.VISIBLE : View.GONE);

        try {
            long at = dateTimeFormat.parse(expiry).getTime();
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, expiryIntent());
        } catch (Exception e) {
            // no expiry given: the disruption lasts until the server stops sending it
        }
    }

    private PendingIntent expiryIntent() {
        return PendingIntent.getBroadcast(this, EXPIRY_ALARM_ID, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void cancelExpiryAlarm() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(expiryIntent());
    }
}
