/*
 * Shows an array of TrafficIncident records as rows, each with a description, a distance, a
 * timestamp and an icon chosen from the incident's type id. A row is inflated only when no
 * recycled view is offered, and its views are cached in a NewsViewHolder set as its tag. Every
 * getView call then rebinds all fields, so new and recycled rows follow the same path.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.map.TrafficIncidentIconMapper;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.webservice.TrafficIncident;

public class TrafficNewsAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    
    /**
     * Fixed at construction; getCount reads its length, so it must not be null.
     */
    private TrafficIncident[] items;
    private String distanceText;
    
    private String itemType;
    private TrafficIncidentIconMapper iconResolver;
    
    public TrafficNewsAdapter(Context context, TrafficIncident[] items)
    {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.length;
    }
    
    @Override
    public Object getItem(int position)
    {
        return items[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        iconResolver = new TrafficIncidentIconMapper();
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.trafficnewsfragmentlist, null);
            
            NewsViewHolder viewHolder = new NewsViewHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.Fragment_Item_Title);
            viewHolder.descriptionView = (TextView)convertView.findViewById(R.id.Fragment_Item_Desc);
            viewHolder.subtitleView = (TextView)convertView.findViewById(R.id.Fragment_Item_Desc_2);
            viewHolder.imageView = (AsyncImageView)convertView.findViewById(R.id.Fragment_Item_Image);
            
            convertView.setTag(viewHolder);
        }
        
        // Works for both branches, because a new row was tagged just above.
        NewsViewHolder viewHolder = (NewsViewHolder)convertView.getTag();
        TrafficIncident data = (TrafficIncident)getItem(position);
        viewHolder.titleView.setText(data.getDescription());
        
        // Only a distance with a positive whole part is shown, in parentheses. Any other value
        // writes an empty string, so a recycled row loses its old text.
        if (data.getDistance().intValue() > 0)
        {
            String distance = TransportUtils.formatDistance(data.getDistance().toString());
            distanceText = "(" + distance + ")";
        }
        else
        {
            distanceText = "";
        }
        
        viewHolder.descriptionView.setText(distanceText);
        viewHolder.subtitleView.setText(data.getLastUpdatedTimestamp());
        itemType = data.getType();
        // The mapper turns the type id into a drawable resource id for setImageResource.
        viewHolder.imageView.setImageResource(iconResolver.getIconForIncidentType(data.getTypeId()));
        
        return convertView;
    }
    

    
    /**
     * Holds one row's views so recycling skips findViewById.
     */
    class NewsViewHolder
    {
        protected TextView titleView;
        protected TextView descriptionView;
        protected TextView subtitleView;
        protected AsyncImageView imageView;
    }
}
