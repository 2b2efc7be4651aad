/*
 * Shows one home-screen page of modules as a grid of icon cells, loading that page's modules from
 * the database when built and again in padModules. getView builds a ModuleView for each real
 * module, choosing its icon from the module's activity tag, and a blank, non-clickable cell for a
 * null entry or a module id of -1. padModules appends null entries so the page fills a fixed
 * number of cells. swapModules writes the new on-screen indexes of two cells to the database and
 * then swaps them in the list that getView reads.
 */
package sg.gov.lanvanix.mytransport.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;

/**
 * Adapter for the modules shown on one page of the home screen.
 */
public class HomeModuleAdapter extends BaseAdapter {
	
	/**
	 * Holds the label of the placeholder cell most recently built by getView; each new placeholder
	 * overwrites it.
	 */
	private TextView emptyLabel;
	
	private Context context;
	
	/**
	 * Indexed by grid position; after padModules the tail holds null entries, which getView draws
	 * as empty cells.
	 */
	private ArrayList<Module> modules;
	
	/**
	 * Cell size in pixels, read once in the constructor and applied as layout params to every
	 * module cell.
	 */
	private int iconWidth;
	private int iconHeight;
	
	public HomeModuleAdapter(DatabaseHelper helper, Context ctx, int pageIndex) {
		this.context = ctx;
		// The list is not padded here, so getCount is just the number of stored modules until
		// padModules is called.
		modules = DbUtil.getModulesByPageIndex(helper, pageIndex);
		
		iconWidth = ctx.getResources().getDimensionPixelSize(R.dimen.icontextWidth);
		iconHeight = ctx.getResources().getDimensionPixelSize(R.dimen.icontextHeight);
	}

	/**
	 * Matches the activity tag by exact, case-sensitive string comparison; a tag not listed, and
	 * AppZoneFragment itself, keeps the apps-zone icon that iconRes starts with.
	 */
	private int getIconForModule(Module module) {
		
		int iconRes = R.drawable.home_ico_appszone;
		
		if (module.getActivityTag().equals("busArrivalBusstopssFragment"))
			iconRes = R.drawable.home_ico_busarrivaltime;
		else if (module.getActivityTag().equals("trafficCameraFragment"))
			iconRes = R.drawable.home_ico_trafficcamera;
		else if (module.getActivityTag().equals("busServiceBusstopssFragment"))
			iconRes = R.drawable.home_ico_busservice;
		else if (module.getActivityTag().equals("MrtFragment"))
			iconRes = R.drawable.home_ico_mrtlrt;
		else if (module.getActivityTag().equals("trafficNewsFragment"))
			iconRes = R.drawable.home_ico_trafficnews;
		else if (module.getActivityTag().equals("erpGantriesFragment"))
			iconRes = R.drawable.home_ico_erpratesgantries;
		else if (module.getActivityTag().equals("SnapFragment"))
			iconRes = R.drawable.home_ico_snapsend;
		else if (module.getActivityTag().equals("myconciergeFragment"))
			iconRes = R.drawable.home_ico_myconcierge;
		else if (module.getActivityTag().equals("trafficSmartFragment"))
			iconRes = R.drawable.home_ico_trafficsmart;
		else if (module.getActivityTag().equals("COEFragment"))
			iconRes = R.drawable.home_ico_coe;
		else if (module.getActivityTag().equals("happeningsEventFragment"))
			iconRes = R.drawable.home_ico_happening;
		else if (module.getActivityTag().equals("parkingGuideFragment"))
			iconRes = R.drawable.home_ico_parkingguide;
		else if (module.getActivityTag().equals("PremiumBusesFragment"))
			iconRes = R.drawable.home_ico_premiumbus;
		else if (module.getActivityTag().equals("ShuttleFragment"))
			iconRes = R.drawable.home_ico_shuttlebus;
		else if (module.getActivityTag().equals("NiteBusFragment"))
			iconRes = R.drawable.home_ico_nitebuses;
		else if (module.getActivityTag().equals("TrafficSpeed"))
			iconRes = R.drawable.home_ico_trafficspeed;
		else if (module.getActivityTag().equals("TaxiFragment"))
			iconRes = R.drawable.home_ico_taxi;
		else if (module.getActivityTag().equals("ParknRideFragment"))
			iconRes = R.drawable.home_ico_parkride;
		else if (module.getActivityTag().equals("CyclingFragment"))
			iconRes = R.drawable.home_ico_cycling;
		else if (module.getActivityTag().equals("AppZoneFragment"))
			iconRes = R.drawable.home_ico_appszone;
		else if (module.getActivityTag().equals("UsefulLinkFragment"))
			iconRes = R.drawable.home_ico_usefullinks;
		else if (module.getActivityTag().equals("TermsAndConditionsFragment"))
			iconRes = R.drawable.home_ico_termsconditions;
		else if (module.getActivityTag().equals("UserGuideFragment"))
			iconRes = R.drawable.home_ico_tutorial;
		else if (module.getActivityTag().equals("ExpresswayAssistFragment"))
			iconRes = R.drawable.home_ico_expressway_assist;
		else if (module.getActivityTag().equals("AboutUsFragment"))
			iconRes = R.drawable.home_ico_aboutus;
		else if (module.getActivityTag().equals("JourneyPlannerLite"))
			iconRes = R.drawable.home_ico_journeyplanner;
		else if (module.getActivityTag().equals("Taxi-Taxi@SG"))
			iconRes = R.drawable.home_ico_taxitaxi;
		else if (module.getActivityTag().equals("contingencyGuide"))
			iconRes = R.drawable.home_ico_sos_new;

		return iconRes;
	}
	
	public static Module getModuleAt(List<Module> points, int index) {
		// Plain positional lookup: a padded slot yields null, and an index outside the list throws
		// IndexOutOfBoundsException.
		return points.get(index);
	}

	/**
	 * Rebuilds the list from the database instead of padding the current one, so swaps made in
	 * memory are replaced by the stored order.
	 */
	public void padModules(DatabaseHelper helper, int pageIndex, int paddedSize) {
		
		ArrayList<Module> module = DbUtil.getModulesByPageIndex(helper, pageIndex);
		
		int size = module.size();
		
		// For example 5 stored modules and paddedSize 8 append 3 nulls; if the page already holds
		// paddedSize or more, nothing is added or removed.
		for (int i = size; i < paddedSize; i++) {
			module.add(null);
		}
		
		modules = module;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Moves the module at start to end and the one at end to start, saving the new on-screen index
	 * only for the cells that hold a module.
	 */
	public void swapModules(DatabaseHelper helper, int start, int end) {
		
		Module previous = getModuleAt(modules, end);
		Module target = getModuleAt(modules, start);
		
		// Two empty cells need no change, so both the database and the list are left alone.
		if (previous != null || target != null) {
			if (previous == null) {
				target.setOnScreenIndex(end);
				DbUtil.updateModule(helper, target);
			} else if (target == null) {
				previous.setOnScreenIndex(start);
				DbUtil.updateModule(helper, previous);
			} else {
				target.setOnScreenIndex(end);
				DbUtil.updateModule(helper, target);
				
				previous.setOnScreenIndex(start);
				DbUtil.updateModule(helper, previous);
			}
			
			/* setup to add previous object to empty cell */
			modules.add(start, previous);
			// With the add just above, this replaces the entry at start: the insert shifts the old
			// entry to start + 1, which is then removed, leaving the list size unchanged.
			modules.remove(start + 1);
			
			/* setup target object after places change */
			modules.add(end, target);
			// Same insert-then-remove step for end, so with start 2 and end 5 the modules at
			// indexes 2 and 5 trade places.
			modules.remove(end + 1);
			
		}
	}

	@Override
	public int getCount() {
		// Guards against a null list so the grid shows no cells instead of failing.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a cell's id changes when swapModules moves it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call; convertView is never reused.
		Module m = getModuleAt(modules, position);
		
		View view = null;
		// A null module or a module id of -1 marks a placeholder cell. It gets a blank label and
		// ignores clicks and long clicks.
		if (m == null || m.getModuleId() == -1) {
			view = LayoutInflater.from(context).inflate(R.layout.item, null);
			emptyLabel = (TextView) view.findViewById(R.id.txt_userAge);
			emptyLabel.setText("");
			emptyLabel.setBackgroundDrawable(null);
			
			view.setClickable(false);
			view.setLongClickable(false);
		} else {
			
			ModuleView moduleView = (ModuleView) LayoutInflater.from(context).inflate(R.layout.module, null);
			moduleView.setLayoutParams(new AbsListView.LayoutParams(iconWidth, iconHeight));
			
			view = moduleView;
			
			moduleView.module = m;

			// Only the happenings module is drawn highlighted; every other module gets the plain
			// style.
			if (m.getActivityTag().equals("happeningsEventFragment")) {
				moduleView.highlighted = true;
				moduleView.setupView(m.getModuleName(), getIconForModule(m), true);
			} else {
				moduleView.highlighted = false;
				moduleView.setupView(m.getModuleName(), getIconForModule(m), false);				
			}
			
		}
		
		return view;
	}
	
}
