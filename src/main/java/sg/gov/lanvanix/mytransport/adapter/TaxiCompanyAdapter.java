/*
 * Lists taxi operators, each row showing a logo, a fare-info view and an underlined booking
 * number. Tapping the number places a call, or opens the dialer if the direct call fails, unless
 * the feature flags say calls are unavailable. Tapping the fare-info view asks the owning
 * TaxiFragment to show that operator's details. Each clickable view carries its operator as its
 * tag, so a listener reads the operator of the row that was tapped.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.TaxiFragment;
import sg.gov.lanvanix.mytransport.util.FeatureFlags;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TaxiOperator;

/**
 * Lists taxi operators with their booking numbers.
 */
public class TaxiCompanyAdapter extends BaseAdapter {

	private TaxiOperator[] taxis;
	/**
	 * Overwritten on every getView; the listeners read the operator from the view tags instead.
	 */
	private TaxiOperator currentTaxi;
	private TaxiFragment fragment;

	private Context context;

	public TaxiCompanyAdapter(final Context context, final Fragment fragment,
			final TaxiOperator[] taxis) {
		this.taxis = taxis;
		// The fragment is cast at construction, so it must be a TaxiFragment or this throws
		// ClassCastException.
		this.fragment = (TaxiFragment) fragment;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so getItem is not reached for it.
		return taxis == null ? 0 : taxis.length;
	}

	@Override
	public Object getItem(final int position) {
		return taxis[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		TaxiViewHolder holder;

		if (view == null) {
			holder = new TaxiViewHolder();

			view = LayoutInflater.from(context).inflate(
					R.layout.taxi_company_row, null);
			holder.logoView = (mtcAsyncImageView) view
					.findViewById(R.id.taxi_logo);
			holder.fairInfoView = (AsyncImageView) view
					.findViewById(R.id.fairInfo);
			holder.callText = (TextView) view.findViewById(R.id.taxi_call);
			
			view.setTag(holder);
		} else {
			holder = (TaxiViewHolder) view.getTag();
		}

		// the views hold a reference to the taxi operator as their tag

		currentTaxi = (TaxiOperator) getItem(position);

		// An empty logo URL hides the logo view; any other value is handed to the async image view
		// to load.
		if (!currentTaxi.getLogoUrl().equals("")) {
			holder.logoView.setVisibility(View.VISIBLE);
			holder.logoView.setUrl(currentTaxi.getLogoUrl());
		} else {
			holder.logoView.setVisibility(View.GONE);
		}

		// Operator id "0" hides the fare-info view with INVISIBLE, which keeps its space in the
		// row.
		if(currentTaxi.getOperatorId().equals("0")){
			holder.fairInfoView.setVisibility(View.INVISIBLE);
		} else {
			holder.fairInfoView.setVisibility(View.VISIBLE);
		}
			
		holder.callText.setText(Html.fromHtml("<u>"+currentTaxi.getBookingNumber()+"</u>"));
		// The tags are set again on every bind because recycled rows keep the operator of an
		// earlier position.
		holder.callText.setTag(currentTaxi);

		holder.fairInfoView.setTag(currentTaxi);

		// set events
		holder.callText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				
				// When calls are unavailable, a toast is shown and no intent is sent.
				if (!FeatureFlags.getInstance(context).isCallAvailable()) {
					TransportUtils.showToast(context, R.string.telephonyFeatureNA, Toast.LENGTH_LONG);
				} else {
					
					try {
						// Dials directly with FLAG_ACTIVITY_NEW_TASK, since the context may not be
						// an activity. Any failure falls back to ACTION_DIAL, and a second failure
						// is silently dropped.
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((TaxiOperator)view.getTag()).getBookingNumber()));
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					} catch (Throwable t) {
						try {
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:" + ((TaxiOperator)view.getTag()).getBookingNumber()));
							context.startActivity(callIntent);
						} catch (Throwable t2) {
							// ignore
						}
					}
				}
			}
		});
		
		holder.fairInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Details are shown by the fragment for the operator in the tapped view's tag.
				fragment.showCompanyDetail((TaxiOperator) view.getTag());
			}
		});

		return view;
	}

	/**
	 * view holder containing all the view and text views needed for each list
	 * item
	 */
	class TaxiViewHolder {
		mtcAsyncImageView logoView;
		AsyncImageView fairInfoView;
		TextView callText;
	}
}
