/*
 * A RelativeLayout grid cell for one module that shows a title, an AsyncImageView icon and a count
 * badge, each found by id among its inflated children. DragGrid starts drags only on cells of this
 * type. Each setter looks its child up again with findViewById.
 */
package sg.gov.lanvanix.mytransport.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.AsyncImageView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.bean.Module;
import sg.gov.lanvanix.mytransport.ui.mtmHomeActivity;

public class ModuleView extends RelativeLayout {
	
	public 	int 		position = -1;
	public 	Module		module;
	public boolean highlighted = false;


    public ModuleView(Context context) {
		super(context, null);
	}
	
	public ModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Requires the ico_img child to be inflated; it returns whatever drawable that view currently
	 * holds.
	 */
	public Drawable getImageDrawable(){
		return ((AsyncImageView)findViewById(R.id.ico_img)).getDrawable();
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}
	/**
	 * The badge shows the static mtmHomeActivity.happeningCount only when navigate is true and the
	 * count is nonzero. For example, 3 shows "3", while 0 sets the badge to GONE so it takes no
	 * space.
	 */
	public void setHappeningCount(boolean navigate){
		
		if(navigate && mtmHomeActivity.happeningCount != 0){
			((TextView)findViewById(R.id.ico_count)).setText(mtmHomeActivity.happeningCount+"");
			((TextView)findViewById(R.id.ico_count)).setVisibility(View.VISIBLE);
		}else{
			((TextView)findViewById(R.id.ico_count)).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Sets only the icon's default image, whereas setupView sets the image itself.
	 */
	public void setImageResource(int resId){
		((AsyncImageView)findViewById(R.id.ico_img)).setDefaultImageResource(resId);
	}
	
	public void setTitle(String title){
		((TextView)findViewById(R.id.ico_title)).setText(title);
	}
    
    /**
     * Sets the title, the icon and the icon's content description, which reuses the title, then
     * applies the same badge rule as setHappeningCount.
     */
    public void setupView(String title, int resId, boolean navigate){
    	((TextView)findViewById(R.id.ico_title)).setText(title);
    	((AsyncImageView)findViewById(R.id.ico_img)).setImageResource(resId);
    	((AsyncImageView)findViewById(R.id.ico_img)).setContentDescription(title);
		
    	if(navigate && mtmHomeActivity.happeningCount != 0){
    		((TextView)findViewById(R.id.ico_count)).setText(mtmHomeActivity.happeningCount+"");
    		((TextView)findViewById(R.id.ico_count)).setVisibility(View.VISIBLE);
    	}else{
			((TextView)findViewById(R.id.ico_count)).setVisibility(View.GONE);
		}
    	
    	
    }
}
