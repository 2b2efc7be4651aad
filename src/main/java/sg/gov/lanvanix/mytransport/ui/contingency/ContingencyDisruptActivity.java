/*
 * Lists past disruption messages passed in through the launching intent under the "history" extra.
 * onCreate reads that list, and loadHistories then shows a loading dialog. In the background it
 * turns each entry's database timestamp into a Date and a display string and sorts the list with
 * DisruptionHistoryComparator. When that finishes, it hides the dialog and attaches a
 * DisruptionAdapter. The adapter draws the first row in the disruption colour with the red icon
 * and every other row with the grey icon, so the order after sorting decides which entry is
 * highlighted.
 */
package sg.gov.lanvanix.mytransport.ui.contingency;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.BaseActionBarActivity;
import sg.gov.lanvanix.mytransport.mtm.lite.views.LoadingDialog;
import sg.gov.lanvanix.mytransport.ui.contingency.model.DisruptionHistory;
import sg.gov.lanvanix.mytransport.ui.utils.DisruptionHistoryComparator;

public class ContingencyDisruptActivity extends BaseActionBarActivity {
	
	/**
	 * Replaced by the intent's list whenever extras exist. getParcelableArrayListExtra returns
	 * null when "history" is absent, and the checks in loadHistories allow for that.
	 */
	private List<DisruptionHistory> histories = new ArrayList<DisruptionHistory>();
	private ListView historyList;
	private Typeface regularTypeface;
	private Typeface lightTypeface;
	private DisruptionAdapter adapter;
	private LoadingDialog loadingDialog = new LoadingDialog();

	private void setupTitle() {
		setTitleText(R.string.cont_back);
	}

	private void bindViews() {
		historyList = (ListView) findViewById(R.id.listDisruption);
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueMed.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Helvetica Neue.ttf");
	}
	
	private void prepareLayout() {
		
	}
	
	private void loadHistories() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// A null or empty list skips parsing and sorting. onPostExecute then sets no
				// adapter, so the list view stays empty.
				if (histories != null && !histories.isEmpty()) {
					for (DisruptionHistory history : histories) {
						try {
							// A createdDate in year-month-day 24-hour form with seconds becomes
							// day/month/year hours:minutes, with the seconds dropped. An entry
							// that fails to parse is skipped silently and keeps whatever date
							// value and display string it already had.
							SimpleDateFormat dbToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = dbToDate.parse(history.getCreatedDate());
							history.setDateValue(date);
							SimpleDateFormat dateToDisplay = new SimpleDateFormat("dd/MM/yyyy HH:mm");
							history.setDateDisplayString(dateToDisplay.format(date));
						} catch (Exception e) {
							
						}
					}
					// Sorting reorders the same list that the adapter later receives, so row
					// positions follow the comparator's order.
					Collections.sort(histories, new DisruptionHistoryComparator());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The showing flag stops a dismiss call on a dialog that is not on screen.
				if (loadingDialog.showing) {
					loadingDialog.dismiss();
				}
				if (histories != null && ! histories.isEmpty()) {
					// The adapter holds this same list instance, so the rows match the sorted
					// order.
					adapter = new DisruptionAdapter(ContingencyDisruptActivity.this, R.layout.list_cont_dirupt, histories);
					historyList.setAdapter(adapter);
				}
			}

			@Override
			protected void onPreExecute() {
				if (!loadingDialog.showing) {
					loadingDialog.show(getSupportFragmentManager(), "Loading...");
				}
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cont_disrupt);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupTitle();
		
		if (getIntent()!= null && getIntent().getExtras()!= null) {
			histories = getIntent().getParcelableArrayListExtra("history");
		}
		
		bindViews();
		prepareLayout();
		loadHistories();
		Utils.sendScreenView(this, "FMW_Message");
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

	public class DisruptionAdapter extends ArrayAdapter<DisruptionHistory> {
		Context context;
		List<DisruptionHistory> items;

		public DisruptionAdapter(Context context, int resource, List<DisruptionHistory> items) {
			super(context, resource, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list instead of failing.
			return (items != null ? items.size() : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView historyText,dateText;
			ImageView icon1,icon2;
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				// Inflates with attachToRoot false because the ListView attaches the returned row
				// itself. A recycled convertView is reused as it is.
				v = vi.inflate(R.layout.list_cont_dirupt, parent, false);
			}
			
			historyText = (TextView) v.findViewById(R.id.txtHistoryContent);
			dateText = (TextView) v.findViewById(R.id.txtUpdatedDate);
			icon1 = (ImageView) v.findViewById(R.id.imgRedNotify);
			icon2 = (ImageView) v.findViewById(R.id.imgGreyNotify);
			
			// Uses the activity's typefaces, so bindViews must have run before any row is drawn.
			historyText.setTypeface(regularTypeface);
			dateText.setTypeface(lightTypeface);
			
			// the newest entry is highlighted as the current disruption
			if (position == 0) {
				historyText.setTextColor(getResources().getColor(R.color.cont_disruption_text));
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.GONE);
			} else {
				historyText.setTextColor(getResources().getColor(R.color.cont_notification_text));
				icon1.setVisibility(View.GONE);
				icon2.setVisibility(View.VISIBLE);
			}

			DisruptionHistory history = items.get(position);
			historyText.setText(history.getContent());
			// An entry whose date failed to parse shows whatever display string it held, after
			// this prefix.
			dateText.setText("Updated as at " + history.getDateDisplayString());

			return v;
		}
	}




}
