/*
 * Lists schools near a train station that have exams on a given date, grouped under secondary and
 * junior headers. onCreate reads the station code and exam date from the intent. A background task
 * then reads that date's exam schedule to collect school and exam types, filters the station's
 * schools into two lists by those exam types, and builds the adapter. onPostExecute attaches the
 * adapter to the list. The adapter treats the two lists as one sequence, secondary schools first.
 * Tapping a row stores the tapped group in the static selectedSchools array and opens
 * SEABMapActivity with the exam label and the school name.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ncs.onemobi.actionbar.view.MenuItem;
import com.ncs.onemobi.listview.imagecache.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchedule;
import sg.gov.lanvanix.mytransport.ui.contingency.model.SeabSchool;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;

public class SEABActivity extends BaseActionBarActivity {

    private String stationCode;

    private String examDate;

    private ListView schoolList;

    private SchoolAdapter adapter;

    private Location lastLocation;

    private DatabaseHelper dbHelper;

    private List<SeabSchool> secondarySchools;

    private List<String> examTypes;

    private List<SeabSchool> juniorSchools;

    /**
     * Public and static, so it outlives this activity instance. Each tap replaces it with a new
     * array of either the secondary list or the junior list, never both.
     */
    public static SeabSchool[] selectedSchools;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText(R.string.contingency_guide);
        setContentView(R.layout.activity_seab);

        schoolList = (ListView) findViewById(R.id.seabListView);
        // The android.R.id.empty view shows while no adapter is set or while the adapter has no
        // rows.
        schoolList.setEmptyView(findViewById(android.R.id.empty));

        if (getIntent() != null && getIntent().getExtras() != null) {
            stationCode = getIntent().getExtras().getString("selectedStation");
            examDate = getIntent().getExtras().getString("exam_date");
        }
        dbHelper = DbUtil.getHelper(getBaseContext());

        // Created here, before the task runs, so getCount never meets a null list while the task
        // fills them.
        secondarySchools = new ArrayList<SeabSchool>();
        juniorSchools = new ArrayList<SeabSchool>();

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                // Reassigned inside the task. getView reads it later to pick header labels.
                examTypes = new ArrayList<String>();
                List<String> schoolTypes = new ArrayList<String>();
                // Without an exam date no schedule is read and schoolTypes stays empty, so both
                // school lists stay empty and only the empty view appears.
                if (examDate != null) {
                    // get the exam schedule for the date and collect its school and exam types
                    List<SeabSchedule> seabSchedules = DbUtil.getSeabScheduleByDate(examDate, dbHelper);
                    if (seabSchedules != null && seabSchedules.size() > 0) {
                        for (SeabSchedule s : seabSchedules) {
                            // contains keeps each type only once: schedules with exam types N, O
                            // and N leave examTypes as [N, O].
                            if (!schoolTypes.contains(s.getSchoolType())) {
                                schoolTypes.add(s.getSchoolType());
                            }
                            if (!examTypes.contains(s.getExamType())) {
                                examTypes.add(s.getExamType());
                            }
                        }
                    }
                }
                // Only checks that the date has some schedule. Which schools appear depends on
                // examTypes below, not on the school types collected.
                if (schoolTypes.size() > 0) {
                    // show schools
                    ContingencyTrainStation station = DbUtil.getContingencyStationForCode(stationCode, dbHelper);
                    List<SeabSchool> schools = new ArrayList<SeabSchool>(station.getSeabSchool());
                    for (SeabSchool school : schools) {
                        // "S" schools appear only when an N or O exam is scheduled, and "J"
                        // schools only for an A exam. Any other school type is dropped. Example:
                        // exam types [A] give no secondary rows and every junior school at the
                        // station.
                        if (school.getSchoolType().equals("S")) {
                            // secondary schools
                            if (examTypes.contains("N") || examTypes.contains("O")) {
                                secondarySchools.add(school);
                            }
                        } else if (school.getSchoolType().equals("J")) {
                            // junior schools
                            if (examTypes.contains("A")) {
                                juniorSchools.add(school);
                            }
                        }
                    }
                }

                // Built even when both lists are empty, so onPostExecute always has an adapter to
                // attach.
                adapter = new SchoolAdapter(SEABActivity.this);

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (adapter != null && schoolList != null) {
                    schoolList.setAdapter(adapter);
                }
            }
        }.execute();

        AnalyticsTracker.trackScreenView(this, "FMW_SEAB");
    }

    @Override
    protected void onDestroy() {
        lastLocation = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SchoolAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        public SchoolAdapter(Context context) {
            super(context, R.layout.item_seab);
            this.inflater = (LayoutInflater) SEABActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Maps a flat position across both lists. With 3 secondary and 2 junior schools, position
         * 4 gives junior index 1, and position 5 or above returns null.
         */
        public SeabSchool getSchoolAt(int pos) {
            SeabSchool school = null;
            if (pos < secondarySchools.size()) {
                school = secondarySchools.get(pos);
            } else {
                int posJunior = pos - secondarySchools.size();
                if (posJunior < juniorSchools.size()) {
                    school = juniorSchools.get(posJunior);
                }
            }
            return school;
        }

        @Override
        public int getCount() {
            // The total is the secondary size plus the junior size, which is exactly the range
            // getSchoolAt resolves.
            int count = 0;
            if (secondarySchools != null) {
                count += secondarySchools.size();
            }
            if (juniorSchools != null) {
                count += juniorSchools.size();
            } else {
                count += 0;
            }
            return count;
        }

        @Override
        public Object getItem(int pos) {
            return getSchoolAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position itself serves as the row id.
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            SchoolViewHolder viewHolder;

            if (v == null) {
                v = inflater.inflate(R.layout.item_seab, null);
                viewHolder = new SchoolViewHolder();
                viewHolder.headerLayout = v.findViewById(R.id.layoutHeader);
                viewHolder.headerText = (TextView) v.findViewById(R.id.txtHeader);
                viewHolder.contentLayout = v.findViewById(R.id.content_layout);
                viewHolder.titleText = (TextView) v.findViewById(R.id.txtTitle);
                viewHolder.subtitleText = (TextView) v.findViewById(R.id.txtSubTitle);
                viewHolder.pinIcon = (ImageView) v.findViewById(R.id.pin);

                v.setTag(viewHolder);
            } else {
                viewHolder = (SchoolViewHolder) v.getTag();
            }

            viewHolder.contentLayout.setTag(position);

            SeabSchool school = getSchoolAt(position);
            String exam_type = null;

            // All secondary rows share one header label built from the exam types: N and O
            // together, N alone, or O alone. The header is visible only on row 0.
            if (position < secondarySchools.size()) {
                if (examTypes.contains("N") && examTypes.contains("O")) {
                    exam_type = getString(R.string.gce_n_o);
                } else if (examTypes.contains("N")) {
                    exam_type = getString(R.string.gce_n);
                } else if (examTypes.contains("O")) {
                    exam_type = getString(R.string.gce_o);
                }
                viewHolder.headerText.setText(exam_type);
                if (position == 0) {
                    viewHolder.headerLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.headerLayout.setVisibility(View.GONE);
                }
            } else {
                // The first junior row sits at the position equal to the secondary count and shows
                // the A-level header. With no secondary schools, that is row 0.
                int posJunior = position - secondarySchools.size();
                if (posJunior < juniorSchools.size()) {
                    exam_type = getString(R.string.gce_a);
                    if (position == secondarySchools.size()) {
                        // Header text is set only where the header is shown. Recycled rows that
                        // hide it keep stale text, but it is never visible.
                        viewHolder.headerText.setText(exam_type);
                        viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.headerLayout.setVisibility(View.GONE);
                    }
                }
            }

            viewHolder.titleText.setText(school.getName());
            // Example: a distance of "1.234" gives "(~1.2" followed by the km string. The distance
            // must parse as a float, and String.format follows the default locale for the decimal
            // mark.
            String subTitle = school.getAddress() + ", " + school.getPostal() + " (~" + String.format("%.1f",Float.parseFloat(school.getDistance())) + getString(R.string.km) + ")";
            viewHolder.subtitleText.setText(subTitle);
            
            // Copied into a final local so the listener, created fresh on every bind, carries this
            // row's label.
            final String exam_type_str = exam_type; 
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = null;

                    // Works out the group from the captured position, so the array and index match
                    // the row tapped even after its view is recycled.
                    if (position < secondarySchools.size()) {
                        selectedSchools = secondarySchools.toArray(new SeabSchool[secondarySchools.size()]);
                        name = selectedSchools[position].getName();
                    } else {
                        int posJunior = position - secondarySchools.size();
                        if (posJunior < juniorSchools.size()) {
                            selectedSchools = juniorSchools.toArray(new SeabSchool[juniorSchools.size()]);
                            name = selectedSchools[posJunior].getName();
                        }
                    }

                    // Only the exam label and the school name travel in the intent. The school
                    // list itself is left in selectedSchools.
                    if (selectedSchools != null && name != null) {
                        Intent intent = new Intent(SEABActivity.this, SEABMapActivity.class);
                        intent.putExtra("exam_type", exam_type_str);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    }
                }
            });

            return v;
        }

        /**
         * Keeps the looked-up child views in the row's tag, so a recycled row skips findViewById.
         */
        class SchoolViewHolder {
            protected View headerLayout;
            protected TextView headerText;
            protected View contentLayout;
            protected TextView titleText;
            protected TextView subtitleText;
            protected ImageView pinIcon;
        }
    }

}
