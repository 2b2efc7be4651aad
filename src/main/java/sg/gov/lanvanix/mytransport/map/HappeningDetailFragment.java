/*
 * Shows the details of one event: it fetches the full record by id in a background task and lists
 * it as a thumbnail item, an address separator, and the first location's venue, directions and
 * optional custom section. The event comes from the three-argument constructor; when it is absent,
 * as with the empty constructor, the fragment shows only its bare layout and loads nothing. While
 * shown, it reuses the activity's refresh button to reload and hides the location button, then
 * makes both visible again when its view is destroyed. The hosting activity must implement
 * ItemActionCallback.
 */
package sg.gov.lanvanix.mytransport.map;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.DescriptionItem;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.item.SeparatorItem;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MapInfo;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.listitem.HappeningThumbnailItem;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.HappeningEvent;
import sg.gov.lanvanix.mytransport.webservice.HappeningEventLocation;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

public class HappeningDetailFragment extends Fragment
{

    private ListView detailList;
    private View rootView;
    private TextView subheader;

    private List<Item> items;
    /**
     * One-element array built from the loaded event for MapInfo.
     */
    private HappeningEvent[] happenings;
    private HappeningEvent happening;
    /**
     * Calendar link taken from the first location during loading; it keeps its earlier value when
     * the event has no locations.
     */
    private String oneCalLink;
    private Context context;
    /**
     * Set in onAttach and cleared in onDestroyView.
     */
    ItemActionCallback host;
    private TransportApiClient webService;
    private DatabaseHelper callbacks;
    private ImageButton lbsButton, refreshButton;
    private View lbsSeparator, refreshSeparator;
    private DetailLoadTask loadTask;
    private HappeningEventLocation[] locations;
    private int thumbWidth, thumbHeight;

    public HappeningDetailFragment()
    {
        // required empty constructor
    }

    /**
     * The happening argument is cast to HappeningEvent, so any other type throws
     * ClassCastException here; only its id is used before loading replaces it with the fetched
     * record.
     */
    public HappeningDetailFragment(Object happening, DatabaseHelper callbacks, TransportApiClient webService)
    {
        this.happening = (HappeningEvent) happening;
        this.callbacks = callbacks;
        this.webService = webService;
    }

    private void attachRefreshListener()
    {
        // The refresh button is bound only when an event was given, so without one there is
        // nothing to attach.
        if (refreshButton != null)
        {
            refreshButton.setOnClickListener(retryListener);
        }
    }

    private void detachRefreshListener()
    {
        if (refreshButton != null)
        {
            refreshButton.setOnClickListener(null);
        }
    }

    View.OnClickListener retryListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Reloads on refresh; anything thrown during the reload is ignored.
                try
                {
                    loadDetail();
                }
                catch (Throwable t)
                {}
            }
        };

    private void loadDetail()
    {
        // Without a network, shows the no-network dialog and starts neither a task nor a progress
        // dialog.
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            NetworkUtils.showNoNetworkDialog(context);
            return;
        }
        // A new task is made each time because an AsyncTask runs once; it is stored and handed to
        // the progress helper before it starts.
        loadTask = new DetailLoadTask();
        TransportUtils.showCancellableProgress(context,
            "",
            context.getString(R.string.Loading),
            loadTask);
        loadTask.execute();

    }

    private void bindViews()
    {
        detailList = (ListView) this.rootView
            .findViewById(R.id.happening_display_detail_list);
        subheader = (TextView) this.rootView
            .findViewById(R.id.happening_detail_subheader);
        // The header buttons live in the activity layout, not this fragment's: refresh is shown so
        // it can reload, and location is hidden.
        lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
        refreshButton = (ImageButton) getActivity().findViewById(
            R.id.refresh_button);
        lbsSeparator = getActivity().findViewById(R.id.lbs_button_separator);
        refreshSeparator = getActivity().findViewById(
            R.id.refresh_button_separator);
        lbsButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        lbsSeparator.setVisibility(View.GONE);
        refreshSeparator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Fails fast with a ClassCastException naming the activity when it does not implement
            // the callback.
            host = (ItemActionCallback) activity;
        }

        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                + this.getString(R.string.implementListener));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(
            R.layout.happening_display_detail, container, false);

        // With no event, no views are bound and nothing loads; the context also stays unset.
        if (this.happening == null)
        {
            return this.rootView;
        }
        else
        {
            this.context = inflater.getContext();
            this.bindViews();
            this.loadDetail();
            return this.rootView;
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Restores both header buttons and separators, drops view references and recycles the root
        // view. Exceptions are swallowed, for instance the null-pointer raised when no event was
        // given and the header views were never bound.
        try
        {
            lbsButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            lbsSeparator.setVisibility(View.VISIBLE);
            refreshSeparator.setVisibility(View.VISIBLE);
            
            detailList	 = null;
            lbsButton 	 = null;
            refreshButton= null;
            subheader	 = null;
            host	 	 = null;
            callbacks 	 = null;
            
            TransportUtils.recycleView(rootView);
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        attachRefreshListener();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        detachRefreshListener();
    }

    class DetailLoadTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            HappeningEventLocation l;
            try
            {
                // Tracking runs inside the background call, so a screen view is counted only when
                // a load actually runs.
                AnalyticsTracker.trackScreenView(
                    getActivity(), "Happening_all_events_detail");
                // Replaces the passed event with the full record fetched by its id; if this or any
                // later step throws, the catch cancels the task, so onCancelled shows the error
                // instead of onPostExecute building the list.
                happening = webService.getHappeningEventById(happening
                    .getHappeningId());

                // Stores the event in MapInfo as a one-element array under a fixed key, together
                // with its title.
                happenings = new HappeningEvent[1];
                happenings[0] = happening;
                MapInfo.getMyMapInfo().setInfo("happeningsdetailFragment",
            		happenings, happening.getTitle());

                locations = happening.getLocations();
                // Only the first location's calendar link is used, because the loop breaks after
                // one pass; a null locations array throws here and ends in cancellation.
                for (HappeningEventLocation cur : locations)
                {
                    l = (HappeningEventLocation) cur;
                    oneCalLink = l.getAndroidOneCalLink();
                    break;
                }
                
                items = new ArrayList<Item>();
                thumbWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.mtcThumbnailItem_width);
                thumbHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.mtcThumbnailItem_height);

                // The last argument tells the thumbnail item whether the event has any location;
                // the thumbnail size comes from dimension resources read just above.
                items.add(new HappeningThumbnailItem(happening.getDate(), happening
                    .getDescription(), happening.getOneCalLinkText(), oneCalLink,
                    happening.getOneCalLinkColor(), R.drawable.loading2, happening
                        .getImageUrl(), thumbWidth, thumbHeight, happening
                        .getLocations().length > 0));

                // The address separator is added even when there are no locations, leaving it with
                // no entries below.
                items.add(new SeparatorItem(getString(R.string.address)));
                for (HappeningEventLocation cur : locations)
                {
                    l = (HappeningEventLocation) cur;
                	items.add(new DescriptionItem(
                		l.getVenue()));
                	items.add(new DescriptionItem(
                		l.getGettingThere()));
                	
					// The custom section is added only when both header and body are non-blank, so
					// a header without a body is dropped.
					if (!StringUtils.isBlank(l
						.getCustomBody1())
						&& !StringUtils
							.isBlank(l
								.getCustomHeader1()))
					{
						items.add(new SeparatorItem(
							l
								.getCustomHeader1()));

						items.add(new DescriptionItem(
							l
								.getCustomBody1()));
					}
                    // As in the link loop, only the first location is listed.
                    break;
                }               

            }

            catch (Throwable e)
            {
                // Cancelling makes the framework call onCancelled instead of onPostExecute; the
                // method still returns null.
                cancel(true);

            }

            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            try
            {
                // Shows a generic error toast and dismisses the progress; anything thrown here is
                // ignored.
                TransportUtils.showToastText(context, "I_GEN_ERR",
                    Toast.LENGTH_SHORT);
                TransportUtils.dismissProgress();
            }
            catch (Throwable e)
            {

            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            try
            {
                // Uses the title of the fetched event and the items built in the background;
                // errors are ignored, but the finally block always dismisses the progress.
                subheader.setText(happening.getTitle());

                ItemAdapter adapter = new ItemAdapter(context, items);
                detailList.setAdapter(adapter);
            }
            catch (Exception e)
            {

            }
            finally
            {
                TransportUtils.dismissProgress();
            }
        }
    }

}
