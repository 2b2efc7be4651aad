/*
 * Binds a list of TrafficCamera records to thumbnail rows. getView inflates and styles a row only
 * when no recycled view is offered, keeps its child views in a CameraViewHolder set as the row's
 * tag, and then calls bindView. bindView writes the name, the distance or expressway label, the
 * timestamp, the image URL and the thumbnail listeners for that position. Taps and long presses on
 * the thumbnail go to the owning fragment. For recycled rows only, the paused flag is combined
 * with the shared image cache to decide whether the thumbnail is paused. setCameras swaps the list
 * and refreshes the view, while updateCameras swaps it and passes myCameras to DbUtil without
 * calling notifyDataSetChanged.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.MTCTrafficImageCache;
import sg.gov.lanvanix.mytransport.bean.MyTrafficCamera;
import sg.gov.lanvanix.mytransport.database.DatabaseHelper;
import sg.gov.lanvanix.mytransport.database.DbUtil;
import sg.gov.lanvanix.mytransport.map.TrafficCameraListFragment;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.util.TransportUtils;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;
import sg.gov.lanvanix.mytransport.webservice.TrafficCamera;

public class TrafficCameraAdapter extends BaseAdapter
{
    private static final String TAG = TrafficCameraAdapter.class.getSimpleName();
    
    private LayoutInflater inflater;
    
    private List<TrafficCamera> cameras;
    
    private Context context;
    
    /**
     * Both thumbnail listeners cast this to TrafficCameraListFragment, so any other Fragment type
     * throws ClassCastException on the first tap or long press.
     */
    private Fragment fragment;
    
    /**
     * When true, a row whose distance has no positive whole part shows the expressway name; when
     * false, it shows nothing.
     */
    private boolean showExpressway;
    
    private DatabaseHelper dbHelper;
    /**
     * Only the recycled-row branch of getView reads this, so changing it affects a row only when
     * that row is next reused.
     */
    private boolean paused;
    
    /**
     * Height in pixels given to the container of each newly inflated row; recycled rows keep the
     * height they were created with.
     */
    private int itemHeight;
    
    /**
     * The list is stored as passed, not copied, so the caller's later edits show once the list
     * view queries the adapter again.
     */
    public TrafficCameraAdapter(Context context, Fragment fragment, boolean showExpressway, DatabaseHelper helper, List<TrafficCamera> cameras, int height)
    {
        this.context = context;
        this.cameras = cameras;
        this.dbHelper = helper;
        this.fragment = fragment;
        this.showExpressway = showExpressway;
        this.itemHeight = height;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        
        inflater = LayoutInflater.from(context);
    }

    /**
     * Runs for both fresh and recycled rows and rewrites every field and both listeners, so a
     * reused row keeps no text or handler from the camera it showed before.
     */
    private void bindView(CameraViewHolder holder, int position) 
    {
        final TrafficCamera camera = (TrafficCamera)getItem(position);
        holder.nameView.setText(camera.getName());
        
        // intValue drops the fraction, so a distance of 0.6 counts as zero and falls through to
        // the expressway or blank case. A distance of 1250 shows as "(" + formatDistance("1250") +
        // ")". getDistance must not return null.
        if (camera.getDistance().intValue() > 0)
        {
            String distance = TransportUtils.formatDistance(camera.getDistance().toString());
            holder.distanceView.setText("(" + distance + ")");
        }
        else if (showExpressway)
        {
            holder.distanceView.setText(camera.getExpresswayName());
        }
        else
        {
            holder.distanceView.setText("");
        }
        
        holder.timeView.setText(camera.getLastUpdatedTimestamp());
        holder.thumbnail.setUrl(camera.getImageUrl());
        
        // The long-click handler reads the position from this tag at click time, so it reports the
        // position the view was last bound to.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((TrafficCameraListFragment) fragment).showItemMenu((Integer) v.getTag(), v);
                return true;
            }
        });
        
        // The camera is captured at bind time; rebinding replaces this listener with one for the
        // new camera.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrafficCameraListFragment) fragment).openImageDetails(camera);
            }
        });
        
    }

    public void setCameras(List<TrafficCamera> cameras)
    {
        this.cameras = cameras;
        notifyDataSetChanged();
    }
    
    /**
     * The list is replaced before the database write, so it stays replaced even when saving fails.
     */
    public void updateCameras(List<TrafficCamera> cameras, List<MyTrafficCamera> myCameras)
    {
        this.cameras = cameras;
        try
        {
            DbUtil.updateMyTrafficCamerasIndex(dbHelper, myCameras);
        }
        catch (Throwable e)
        {
            // failures while saving the camera order are ignored
        }
    }
    
    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }
    
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return cameras == null ? 0 : cameras.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TrafficCamera data = (TrafficCamera)getItem(position);
        
        // Inflating with a null parent leaves the XML root's layout parameters unused; the
        // container's size is set explicitly below.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mtc_traffic_camera_thumbnail_item_view, null);
            CameraViewHolder viewHolder = new CameraViewHolder();
            viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.container);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.gd_text);
            viewHolder.distanceView = (TextView)convertView.findViewById(R.id.gd_subtitle);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.gd_time);
            viewHolder.thumbnail = (mtcAsyncImageView)convertView.findViewById(R.id.gd_thumbnail);
            viewHolder.thumbnail.setDefaultImageResource(R.drawable.loading);
            
            // setPadding takes pixels and setTextSize(float) takes scaled pixels, so these are 7
            // px insets and 16 sp text.
            viewHolder.nameView.setPadding(7, 0, 0, 0);
            viewHolder.nameView.setTextColor(ColorUtils.parseHexColor("#1E3360"));
            viewHolder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.nameView.setTextSize(16);
            viewHolder.distanceView.setPadding(7, 0, 0, 0);
            viewHolder.distanceView.setTextColor(context.getResources().getColor(R.color.traffic_camera_descriptions));
            viewHolder.timeView.setPadding(0, 0, 7, 0);
            viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.traffic_camera_descriptions));
            viewHolder.thumbnail.setPadding(0, 10, 0, 10);
            // Width wraps content, and height is fixed at itemHeight pixels.
            viewHolder.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, itemHeight));
            viewHolder.thumbnail.setIsTrafficCam(true);
            convertView.setTag(viewHolder);
            
            bindView(viewHolder, position);
        }
        else
        {
            CameraViewHolder viewHolder = (CameraViewHolder)convertView.getTag();
            viewHolder.thumbnail.setIsTrafficCam(true);
            // The thumbnail is paused only when the adapter is paused and this URL's image is
            // already cached. If paused is true but the cache misses, setPaused(false) lets the
            // image still load.
            Bitmap testBitmap = MTCTrafficImageCache.getMTCImageCache(context).get(data.getImageUrl());
            if (isPaused() && (testBitmap != null))
            {
                viewHolder.thumbnail.setPaused(true);
            }
            else
            {
                viewHolder.thumbnail.setPaused(false);
            }
            
            bindView(viewHolder, position);
        }
        
        return convertView;
    }
    
    /**
     * Holds one row's child views; one is created per inflated row and reused through the row's
     * tag.
     */
    class CameraViewHolder
    {
        public RelativeLayout container;
        public TextView nameView;
        public TextView distanceView;
        public TextView timeView;
        public mtcAsyncImageView thumbnail;
    }
}
