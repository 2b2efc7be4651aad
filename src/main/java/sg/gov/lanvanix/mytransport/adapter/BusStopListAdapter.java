/*
 * Shows a numbered list of bus stops, each row with its description prefixed by its position and
 * its stop id below. Rows are recycled through a holder kept in the view's tag.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;

public class BusStopListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Public and reassigned on each getView, so it refers only to the row bound most recently.
	 */
	public BusStopViewHolder holder;

	/**
	 * Held by reference, so getCount and getView follow the caller's list as it is at the time of
	 * the call.
	 */
	private ArrayList<RegularBusStop> stops;
	
	private Typeface boldTypeface;
	private Typeface kudosTypeface;

	public class BusStopViewHolder {
		TextView stopNameText;
		TextView stopIdText;
	}

	public BusStopListAdapter(Context c, ArrayList<RegularBusStop> stops) {
		this.context = c;
		this.stops = stops;
		// Both typefaces load once per adapter and are applied only when a row is first inflated.
		boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Frutiger LT 65 Bold 2.ttf");
		kudosTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Kudos SSi 2.ttf");
	}
	
	public RegularBusStop getStop(int pos) {
		return stops.get(pos);
	}
	
	@Override
	public int getCount() {
		return stops.size();
	}

	@Override
	public Object getItem(int position) {
		return getStop(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, the same values getStop takes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegularBusStop stop = getStop(position);

		if (convertView == null) {
			holder = new BusStopViewHolder();
			
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.list_group_busstop, null);

			holder.stopNameText = (TextView) convertView.findViewById(R.id.txtBusStopName);
			holder.stopNameText.setTypeface(boldTypeface);
			
			holder.stopIdText = (TextView) convertView.findViewById(R.id.txtBusStopId);
			holder.stopIdText.setTypeface(kudosTypeface);
			
			convertView.setTag(holder);
		} else {
			holder = (BusStopViewHolder) convertView.getTag();
		}
		
		// Numbering starts at 1, so position 0 with description "Main Road" reads "1.Main Road".
		holder.stopNameText.setText((position + 1) + "." + stop.getDescription());
		holder.stopIdText.setText(stop.getBusStopId());

		return convertView;
	}
}
