/*
 * Lists ticker messages and opens a message's hyperlink when its row is tapped. onCreateView binds
 * views and, when a network is available, runs an AsyncTask. The task takes the message array from
 * SoapCaching under the "adhoc" key or, on a cache miss, shows a progress dialog and fetches the
 * array through HomeApi. It keeps the messages that pass a type filter and builds one AdhocItem
 * per kept message in two parallel lists. On success those lists become the adapter's items and
 * shownMessages, so a tapped row's position indexes its message. The refresh button drops the
 * cache entry and loads again, and an empty result calls listener.load() on the host.
 */
package sg.gov.lanvanix.mytransport.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.SoapCaching;
import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.home.HomeApi;
import sg.gov.lanvanix.mytransport.home.HomeApiFactory;
import sg.gov.lanvanix.mytransport.listitem.AdhocItem;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.util.AnalyticsTracker;
import sg.gov.lanvanix.mytransport.util.NetworkUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TickerMessage;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;

@SuppressLint("ValidFragment")
public class MessageListFragment extends Fragment {

	ItemActionCallback listener;
	private Context context;
	private List<Item> items;
	private ListView listView;
	private TextView headerText;
	private DatabaseHelper presenter;
	private ItemAdapter adapter;
	private View rootView;
	private TickerMessage[] messages;
	private List<TickerMessage> shownMessages;
	private TickerMessage selectedMessage;
	private Intent intent;
	private ImageButton lbsButton;
	private AdhocItem messageItem;
	
	private ImageButton refreshButton;
	private View refreshSeparator;
	private View lbsSeparator;
	
	/**
	 * Only presenter is kept; restInfo and appZoneService are not used.
	 */
	public MessageListFragment(Object restInfo, DatabaseHelper presenter, TransportApiClient appZoneService) {
		this.presenter = presenter;
	}
	
	public MessageListFragment() {
	}

	private void loadMessages(final Context context) {
		new AsyncTask<Object, Void, Object>() {
			// Captures the task itself, because inside the Runnable below `this` refers to the
			// Runnable, and the progress dialog needs the task.
			private AsyncTask task = this;
			// Rows and messages are added in lockstep, so index i in one list matches index i in
			// the other.
			private final List<Item> taskItems = new ArrayList<Item>();
			private final List<TickerMessage> taskMessages = new ArrayList<TickerMessage>();

			@Override
			protected Object doInBackground(Object... params) {
				try {

					// A cache hit skips both the progress dialog and the web call. On a miss the
					// dialog is created through runOnUiThread because doInBackground runs off the
					// UI thread.
					if (SoapCaching.getSoapCaching(MessageListFragment.this.context).containsKeyIfNullRemove("adhoc")) {
						messages = (TickerMessage[])SoapCaching.getSoapCaching(MessageListFragment.this.context).getFromCache("adhoc");
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TransportUtils.showCancellableProgress(context, "", context.getString(R.string.Loading), task);
							}
						});
						HomeApi api = HomeApiFactory.create();
						messages = api.getTickerMessages();
					}					
				
					// Drops a message only when its type is "CON" and Utils.hasKitKat is true. A
					// null type or any other type is kept, and "CON" is kept when hasKitKat is
					// false.
					for (TickerMessage message : messages) {
						if (message.getType() == null || (message.getType() != null && !message.getType().equals("CON")) 
								|| (message.getType() != null && message.getType().equals("CON") && !Utils.hasKitKat)) {
					        AdhocItem messageItem = new AdhocItem(message.getBody());

							messageItem.setTextColor(message.getColor());

							// The font weight picks the size code: "italic" gives 2, "bold" gives
							// 1, and anything else gives 0.
							if (message.getFontWeight().equals("italic")){
								messageItem.setTextSize(2);
							} else if (message.getFontWeight().equals("bold")){
								messageItem.setTextSize(1);
							}else {
								messageItem.setTextSize(0);
							}
					        taskItems.add(messageItem);
					        taskMessages.add(message);
						}
					}
				} catch (Throwable e) {
					// Any failure, including a null messages array, cancels the task so that
					// onCancelled shows the error toast instead of onPostExecute running.
					cancel(true);
				}
				return null;
			}
			
			protected void onCancelled() {
				
				super.onCancelled();
				try {
					TransportUtils.showToastText(MessageListFragment.this.context, "I_GEN_ERR", Toast.LENGTH_SHORT);
					TransportUtils.dismissProgress();
				} catch (Throwable e) {
				}
			};

			@Override
			protected void onPostExecute(Object result) {
				try {
					// A missing or empty result leaves the previous adapter in place; the finally
					// block then asks the host to load.
					if (messages == null || messages.length == 0) {
					} else {
						items = taskItems;
						shownMessages = taskMessages;
						adapter = new ItemAdapter(MessageListFragment.this.context, items);
						listView.setAdapter(adapter);
					}
				} catch (Throwable e) {
					cancel(true);
				} finally {
					TransportUtils.dismissProgress();
					// listener is null once onDestroyView has run, so a load that finishes after
					// that makes no host call.
					if ((messages == null || messages.length == 0) && listener != null) {
				        listener.load();
				    }
				}
			}

			@Override
			protected void onPreExecute() {
				// items is reset here on the UI thread before the background work. On success it
				// is replaced by taskItems.
				items = new ArrayList<Item>();
			}
		}.execute();
	}


	View.OnClickListener refreshClickListener = new View.OnClickListener() {
	    public void onClick(View v) {			
	    	try {
				// Removing the cache entry forces the next load to fetch from HomeApi instead of
				// reusing the cached array.
				SoapCaching.getSoapCaching(context).removeCache("adhoc");
		    	loadMessagesOrPrompt();
	    	} catch (Throwable e) {
			}
	    }
	};
	
	private void loadMessagesOrPrompt() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			NetworkUtils.showNoNetworkDialog(context);
		} else {
			loadMessages(context); 
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	try {
	    		// shownMessages stays null until a load succeeds, so a tap before then throws and
	    		// the catch swallows it.
	    		selectedMessage = shownMessages.get(position);
	    		if (selectedMessage != null && !StringUtils.isBlank(selectedMessage.getHyperlink())) {
	    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedMessage.getHyperlink()));
	    			startActivity(intent);			
	    		}
	    	} catch (Throwable e) {
			}
	    }
	};
	
	private void unbindListeners() {
		listView.setOnItemClickListener(null);
		refreshButton.setOnClickListener(null);
	}

	/**
	 * The refresh and lbs buttons and their separators belong to the host activity's layout. This
	 * screen shows refresh and hides lbs, and onDestroyView shows both again.
	 */
	public void bindViews() {
		refreshButton = (ImageButton) getActivity().findViewById(R.id.refresh_button);
		refreshSeparator = (View) getActivity().findViewById(R.id.refresh_button_separator);
		lbsButton = (ImageButton) getActivity().findViewById(R.id.lbs_button);
		lbsSeparator = (View) getActivity().findViewById(R.id.lbs_button_separator);
		setRefreshVisible(true);
		
		
		setLbsVisible(false);
		headerText = (TextView) rootView.findViewById(R.id.Generic_Fragment_List_Header_col_1);
		headerText.setText(getResources().getString(R.string.messages_subheader));
		items = new ArrayList<Item>();
		listView = (ListView) rootView.findViewById(R.id.Generic_Fragment_listview);
	}
	
	public void setRefreshVisible(boolean b) {
		if(b) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshSeparator.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
			refreshSeparator.setVisibility(View.GONE);
		}
	}
	
	public void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
	    refreshButton.setOnClickListener(refreshClickListener);
	}
	
	public void setLbsVisible(boolean b) {
		if(b) {
			lbsButton.setVisibility(View.VISIBLE);
			lbsSeparator.setVisibility(View.VISIBLE);
		} else {
			lbsButton.setVisibility(View.GONE);
			lbsSeparator.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (ItemActionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ getString(R.string.implementListener));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragmentheaderlist, container, false);
		context = inflater.getContext();
		bindViews();
		loadMessagesOrPrompt(); 
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	    setRefreshVisible(true);
	    setLbsVisible(true);
		lbsButton = null;
	    listener = null;
	    presenter = null;
	    listView = null;
	    headerText = null;
	    // items is either the list from bindViews or the last loaded taskItems, which the adapter
	    // also holds. The adapter is cleared too when one was created.
	    items.clear();
	    context = null;
	    intent = null;
	    selectedMessage = null;

	    if (adapter != null) {
	    	adapter.clear();
	    }
		TransportUtils.recycleView(rootView);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// listView was set by bindViews in onCreateView, so the listeners are bound here without a
		// null check.
		TransportUtils.cacheAdhocBuses(context);
		bindListeners();
		AnalyticsTracker.trackScreenView(getActivity(), "Message_all_message_list");
	}
	
	@Override
	public void onStop() {
	    super.onStop();
		unbindListeners();
	}
}
