/*
 * Shows a searchable list of train stations and hands the one the user taps back to the hosting
 * activity as its result. When the view is created, LoadStationsTask shows a loading dialog,
 * replaces the stations field with rows read through DbUtil, binds a StationAdapter and then
 * dismisses the dialog. Text typed into the options-menu SearchView goes through StationFilter,
 * which does a case-insensitive substring match on station names; clearing the text rebinds the
 * full list. Each row's line badges are built in getView from the station's code field and the
 * train lines in the database, using the shared lineCodes list as scratch space.
 */
package sg.gov.lanvanix.mytransport.ui.contingency.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;
import com.ncs.onemobi.actionbar.view.Menu;
import com.ncs.onemobi.actionbar.view.MenuInflater;
import com.ncs.onemobi.actionbar.view.MenuItem;
import com.ncs.onemobi.actionbar.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.FragmentBoundTask;
import sg.gov.lanvanix.mytransport.mtm.lite.views.LoadingDialog;
import sg.gov.lanvanix.mytransport.ui.contingency.ContingencyActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.SearchStationActivity;
import sg.gov.lanvanix.mytransport.ui.contingency.model.ContingencyTrainStation;
import sg.gov.lanvanix.mytransport.ui.contingency.model.TrainLine;
import sg.gov.lanvanix.mytransport.util.ContingencyUtils;

public class StationSearchFragment extends OneMobiFragment {
	
	/**
	 * Full station list. loadStations replaces it as a whole, and both the filter and the
	 * empty-query reset read it. It starts empty, so both see an empty list until loading
	 * finishes.
	 */
	private List<ContingencyTrainStation> stations = new ArrayList<ContingencyTrainStation>();
	private ListView stationList;
	private StationAdapter stationAdapter;
	SearchView searchView;
	Filter filter;
	private MenuItem searchMenuItem;
	private LinearLayout noResultLayout;
	private TextView noResultText;
	private Typeface typeface;
	
	private LoadStationsTask loadTask;
	/**
	 * Scratch list shared by every getView call. Each row render clears it first, so it only holds
	 * the badges for the row being built.
	 */
	private List<String> lineCodes;
	/**
	 * Shown while stations load. onDestroyView dismisses it if it is still showing and then drops
	 * the reference.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog();
	
	public StationSearchFragment() {
		lineCodes = new ArrayList<String>();
	}
	
	public static StationSearchFragment newInstance() {
		StationSearchFragment fragment = new StationSearchFragment();
		return fragment;
	}
	
	/**
	 * Clears the list before the reload started in onViewCreated, binds the views, and wires row
	 * taps to return a station.
	 */
	private void initViews(View view) {
		stations.clear();
		stationList = (ListView) view.findViewById(R.id.stationListViewSearch);
		noResultLayout = (LinearLayout) view.findViewById(R.id.stationLinearSearchNoResultLayout);
		noResultText = (TextView) view.findViewById(R.id.stationTxtSearchNoResult);
		
		// set typeface
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "Helvetica Neue.ttf");
		
		// set click listener
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads the item from the list's current adapter, not from stations, so the
				// position maps into the filtered list while a query is active.
				ContingencyTrainStation station =
						(ContingencyTrainStation) stationList.getAdapter().getItem(position);

				Intent intent = new Intent(getActivity(),
						ContingencyActivity.class);
				// Sent under the key "selectedStation". This putExtra overload requires the
				// station type to be Serializable or Parcelable.
				intent.putExtra("selectedStation", station);
				Activity hostingActivity = getActivity();
				// The result is set before finish so that the caller receives RESULT_OK together
				// with this intent.
				hostingActivity.setResult(Activity.RESULT_OK, intent);
				hostingActivity.finish();
			}
		});
	}
	
	/**
	 * Creates one StationFilter lazily and reuses it for every later query.
	 */
	public Filter getFilter() {
		if (filter == null)
			filter = new StationFilter();
		return filter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the search item never appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu, menu);
		
		searchMenuItem = menu.findItem(R.id.menuSearch);
		
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		// The action view can be null. Both blocks below check for that, and in that case no query
		// listener is attached and typing filters nothing.
		searchView = (SearchView) searchMenuItem.getActionView();
		
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false);
			
			// The hint is wrapped in an HTML font tag so that it renders in light grey.
			String hintColor = "<font color = #cccccc>";
			searchView.setQueryHint(Html.fromHtml(
						hintColor + 
						getResources().getString(R.string.searchview_hint_contingency) + 
					"</font>"));
			
		}
		
		if (searchView != null) searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Returning false leaves submit to the SearchView's default handling. Filtering is
				// driven only by text changes.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Non-empty text is filtered asynchronously. Empty text skips the filter: it
				// rebinds the full stations list at once and hides the no-result view.
				if (!TextUtils.isEmpty(newText)) {
					getFilter().filter(newText);
				}
				else if (TextUtils.isEmpty(newText) && stations != null) {
					StationAdapter adapter = new StationAdapter(getActivity(), R.layout.item_cont_station_search, stations);
					stationList.setAdapter(adapter);
					stationList.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				}
				
				return true;
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_cont_station_search, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses only while the dialog is showing, because onFinally may already have dismissed
		// it.
		if (loadingDialog != null && loadingDialog.showing)
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	/**
	 * Deliberately does not call super, so nothing is saved for this fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(getView());
		
		// A new load runs every time the view is created, including when the fragment returns from
		// the back stack.
		loadTask = new LoadStationsTask(getActivity());
		loadTask.execute();
	}
	
	/**
	 * call returns the result of loadStations, and onSuccess passes it to onStationsLoaded. The
	 * loading dialog is shown in onPreExecute and dismissed in onFinally.
	 */
	class LoadStationsTask extends FragmentBoundTask {
		
		protected LoadStationsTask(Context context) {
			super(context);
		}

		/**
		 * Copies the database rows into a new list. Any Throwable is swallowed and the previous
		 * list is kept. The method returns true in every case, so the flag carries no information.
		 */
		public Boolean loadStations() {
			try {
				stations = new ArrayList<>(DbUtil.getValidTrainStations(DbUtil.getHelper(getActivity())));
			} catch (Throwable e) {
			}
			
			return true;
		}
		/**
		 * Binds the adapter only when the list is non-empty. The cast requires the host to be a
		 * SearchStationActivity. The toast appears only if that activity has no selected station
		 * yet.
		 */
		protected void onStationsLoaded(Boolean flag) {
			if (stations != null && stations.size() != 0) {
				stationAdapter = new StationAdapter(getActivity(), R.layout.item_cont_station_search, stations);
				stationList.setAdapter(stationAdapter);
				SearchStationActivity act = (SearchStationActivity) getActivity();
				if (act.getSelectedStation() == null) {
					Toast.makeText(getActivity(), getResources().getString(
							R.string.cont_station_toast), Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		
		@Override
		public Fragment getFragment() {
			return StationSearchFragment.this;
		}

		@Override
		protected void onSuccess(Object result) {
			onStationsLoaded((Boolean) result);
		}
		
		@Override
		protected void onPreExecute() {
			// The guard prevents a second show while the dialog is already visible.
			if (!loadingDialog.showing)
				loadingDialog.show(getActivity().getSupportFragmentManager(), "Loading...");
		}
		
		@Override
		protected void onFinally() {
			super.onFinally();
			if (loadingDialog.showing)
				loadingDialog.dismiss();
		}

		@Override
		public Object call() {
			return loadStations();
		}
	}
	
	/**
	 * Follows Android's Filter contract: performFiltering runs on a worker thread, and
	 * publishResults then updates the views on the UI thread.
	 */
	class StationFilter extends Filter {
		
		String lastQuery = "";
		
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			
			lastQuery = charSequence.toString();
			
			// Both the query and each name are lowercased with Locale.US, so matching does not
			// depend on the device locale. Matching uses contains, not startsWith: the query "ang"
			// matches "Ang Mo" and also "Tangs".
			CharSequence prefixText = charSequence.toString().toLowerCase(Locale.US);
			FilterResults result = new FilterResults();
			
			try {
				// With a null or empty station list, values stays null and publishResults leaves
				// the screen unchanged.
				if (stations != null && !stations.isEmpty()) {
					if (prefixText != null && prefixText.toString().length() > 0) {
						final ArrayList<ContingencyTrainStation> filteredItems = new ArrayList<ContingencyTrainStation>();
						// Iterates over a local copy, so the loop works on a snapshot even if
						// loadStations reassigns the field meanwhile.
						final ArrayList<ContingencyTrainStation> tempStations = new ArrayList<ContingencyTrainStation>();
						synchronized (this) {
							tempStations.addAll(stations);
						}
							for (final ContingencyTrainStation station : tempStations) {
								final String valueText = station.getStationName().toLowerCase(Locale.US);
								if (valueText.contains(prefixText)) {
									filteredItems.add(station);
								}
							}
						result.count = filteredItems.size();
						result.values = filteredItems;
					} else {
						synchronized (this) {
							result.values = stations;
							result.count = stations.size();
						}
					}	
				}
			} catch (Exception e) {
				
			}
			
			return result;
		}
		
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Null results or null values cause no UI change.
			if (results != null && results.values != null) {
				if (((List<?>) results.values).size() > 0) {
					try {
						stationList.setVisibility(View.VISIBLE);
						noResultLayout.setVisibility(View.GONE);
						
						// Builds a new adapter for each result instead of updating the existing
						// one.
						stationAdapter = new StationAdapter(getActivity(), 
								R.layout.item_cont_station_search, (List<ContingencyTrainStation>) results.values);
						stationList.setAdapter(stationAdapter);
					} catch (Exception e) {
						
					}
				} else {
					stationList.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
					
					// constraint keeps the user's original casing in the message.
					noResultText.setText("No result found for '" + constraint + "'");
				}
			}
		}
	}

	/**
	 * ArrayAdapter over the list it is given. getView reuses or inflates a row, then fills in the
	 * station name and one to three line badges.
	 */
	public class StationAdapter extends ArrayAdapter<ContingencyTrainStation> {
		
		Context context;
		private List<ContingencyTrainStation> stationList;
		
		public StationAdapter(Context context, int resource, List<ContingencyTrainStation> stations) {
			super(context, resource, stations);
			this.context = context;
			this.stationList = stations;
		}
		
		@Override
		public int getCount() {
			// getCount reads the field set in the constructor, and a null list counts as zero
			// rows.
			return stationList != null ? stationList.size() : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			View rowView = convertView;
			
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.item_cont_station_search, parent, false);
			}
			
			ContingencyTrainStation station = getItem(position);
			
			TextView stationName = (TextView) rowView.findViewById(R.id.txtSearchTrainStationName);
			stationName.setTypeface(typeface);
			stationName.setText(station.getStationName());
			
			TextView txtTrainLineSingle = (TextView) rowView.findViewById(R.id.txtTrainLineSingle);
			TextView txtLeftStation = (TextView) rowView.findViewById(R.id.txtLeftStation);
			TextView txtRightStation = (TextView) rowView.findViewById(R.id.txtRightStation);
			TextView txtMidStation = (TextView) rowView.findViewById(R.id.txtMidStation);
			
			LinearLayout layoutStationCodes = (LinearLayout) rowView.findViewById(R.id.layoutStationCodes);
			
			String stationCode = station.getStationCode();
			
			// split takes a regex, so the pipe is quoted. A bare "|" would mean an empty
			// alternation and split between every character. For example, "AB12|CD3" becomes
			// ["AB12", "CD3"].
			String[] stationCodes = stationCode.split(Pattern.quote("|"));
			
			lineCodes.clear();
			
			// Train lines are queried from the database on every row render.
			List<TrainLine> trainLines = DbUtil.getValidTrainLines(DbUtil.getHelper(getActivity()));
			
			if (trainLines != null && !trainLines.isEmpty()) {
				for (String code : stationCodes) {
					for (TrainLine aline : trainLines) {
						// A code belongs to a line when it contains the first two characters of
						// the line's short name, which requires short names of at least two
						// characters. A space is then inserted after the second character ("AB12"
						// becomes "AB 12"), and break stops the search at the first matching line
						// for this code.
						if (code.contains(aline.getShortName().substring(0, 2))) {
							
							StringBuilder builder = new StringBuilder(code);
							builder.insert(2, ' ');
							lineCodes.add(builder.toString());
							break;
						}
						// For station codes containing "PTC", "PTC" is added once, when a line
						// whose short name has "PE" or "PW" is checked before a match ends the
						// loop. The contains check prevents duplicates across codes.
						if (stationCode.contains("PTC")) {
							if (aline.getShortName().contains("PE") || aline.getShortName().contains("PW")) {
								if (!lineCodes.contains("PTC")) {
									lineCodes.add("PTC");
									continue;
								}
							}
						}
						// Same rule for "STC", triggered by lines whose short name contains "SE"
						// or "SW".
						if (stationCode.contains("STC")) {
							if (aline.getShortName().contains("SE") || aline.getShortName().contains("SW")) {
								if (!lineCodes.contains("STC")) {
									lineCodes.add("STC");
								}
							}
						}
					}
				}
			}
			
			
			// With two or more badges the split layout is used. The first two codes go on left and
			// right rounded shapes, each tinted with its line colour through SRC_ATOP.
			if (!lineCodes.isEmpty() && lineCodes.size() > 1) {
				txtTrainLineSingle.setVisibility(View.GONE);
				layoutStationCodes.setVisibility(View.VISIBLE);
				txtLeftStation.setVisibility(View.VISIBLE);
				txtLeftStation.setText(lineCodes.get(0));
				
				Drawable leftStationDrawable = (Drawable) getResources().
				getDrawable(R.drawable.left_side_round);
				
				leftStationDrawable.setColorFilter(getResources().
								getColor(ContingencyUtils.getLineColorRes(lineCodes.get(0))), PorterDuff.Mode.SRC_ATOP);
				
				txtLeftStation.setBackground(leftStationDrawable);
				
				txtRightStation.setVisibility(View.VISIBLE);
				txtRightStation.setText(lineCodes.get(1));
				
				Drawable rightStationDrawable = (Drawable) getResources().
				getDrawable(R.drawable.right_side_round);
				
				rightStationDrawable.setColorFilter(getResources().
						getColor(ContingencyUtils.getLineColorRes(lineCodes.get(1))), PorterDuff.Mode.SRC_ATOP);
				
				txtRightStation.setBackground(rightStationDrawable);
				
				// A middle badge appears only when the station has exactly three split codes and
				// at least three badges were collected. It gets a flat background colour rather
				// than a rounded shape.
				if (stationCodes.length == 3 && lineCodes.size() > 2) {
					txtMidStation.setVisibility(View.VISIBLE);
					txtMidStation.setText(lineCodes.get(2));
					txtMidStation.setBackgroundColor(getResources().getColor(
							ContingencyUtils.getLineColorRes(lineCodes.get(2))));
				}
				else {
					txtMidStation.setVisibility(View.GONE);
				}
			} else if (!lineCodes.isEmpty()) {
				layoutStationCodes.setVisibility(View.GONE);
				txtTrainLineSingle.setVisibility(View.VISIBLE);
				txtTrainLineSingle.setText(lineCodes.get(0));
				
				Drawable leftStationDrawable = (Drawable) getResources().
						getDrawable(R.drawable.two_side_round);
						
				leftStationDrawable.setColorFilter(getResources().
							getColor(ContingencyUtils.getLineColorRes(lineCodes.get(0))), PorterDuff.Mode.SRC_ATOP);
						
				txtTrainLineSingle.setBackground(leftStationDrawable);
			}
			
			return rowView;
		}
	}
}
