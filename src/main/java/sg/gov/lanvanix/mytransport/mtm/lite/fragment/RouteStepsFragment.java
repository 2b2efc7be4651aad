/*
 * Lists the planned route's steps from the shared SilverlineBase singleton, one row per step in
 * list order, and opens details for ride steps on tap. Rows are built once in onCreateView, but
 * onItemClick reads the same list again by row position, so the two line up only while that list
 * is unchanged. The view type given to newInstance travels in the arguments and is passed on to
 * RouteDetailsFragment.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.SilverlineBase;
import sg.gov.lanvanix.mytransport.mtm.lite.items.BusRouteItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.Steps;
import sg.gov.lanvanix.mytransport.mtm.lite.ui.MainActivity;

/**
 * The steps of the planned route (SilverlineBase's step list), one row each: walks, and rides
 * whose row opens the ride's RouteDetailsFragment in the parent tab at the step's index.
 */
public class RouteStepsFragment extends BaseTabFragment implements AdapterView.OnItemClickListener {

	public static String argViewType = "routestepsview_type";

	public static RouteStepsFragment newInstance(int viewType) {
		RouteStepsFragment fragment = new RouteStepsFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so it survives recreation and can be passed on when a row is
		// tapped.
		args.putInt(argViewType, viewType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onReturnToRoot() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_route, container, false);
		ListView routeList = (ListView) view.findViewById(R.id.routeList);
		// The adapter gets a one-time snapshot of the steps, so later changes to the step list
		// show only when the view is created again.
		routeList.setAdapter(new ItemAdapter(getActivity().getApplicationContext(), getStepItems()));
		routeList.setOnItemClickListener(this);
		return view;
	}

	private ArrayList<Item> getStepItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		ArrayList<Steps> steps = SilverlineBase.getInstance().getStepsBusArray();
		// A null step list gives an empty list rather than an error.
		for (int i = 0; steps != null && i < steps.size(); i++) {
			Steps step = steps.get(i);
			BusRouteItem item = new BusRouteItem();
			item.setSequence(i);
			// A step without transit details is a walk, so it gets a fixed label and null details.
			item.setServiceNo(step.getTransitDetails() == null ? "WALKING" : step.getTransitDetails().getShortName());
			item.setDetails(step.getTransitDetails());
			item.setDuration(step.getDuration());
			item.setDestination(Html.fromHtml(step.getInstruction()).toString());
			item.setOrigin(step.getDistance());
			items.add(item);
		}
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Steps step = SilverlineBase.getInstance().getStepsBusArray().get(position);
		// Walking rows ignore taps, while a ride's details replace this screen inside the parent
		// tab fragment.
		if (step.getTransitDetails() != null) {
			((BaseTabFragment) getParentFragment()).replaceChildFragment(
					RouteDetailsFragment.newInstance(position, getArguments().getInt(argViewType)), true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setScreenTitle(R.string.str_frag_title_route_info);
	}
}
