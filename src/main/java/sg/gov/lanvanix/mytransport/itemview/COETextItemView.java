/*
 * Binds a row of three texts from a CoeTextItem: title goes to the COE label, subtitle to the bids
 * text and link to the quota premium text. The child views are looked up once in prepareItemView,
 * which must run before setObject.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.CoeTextItem;

public class COETextItemView extends RelativeLayout implements ItemView {

    private TextView coeTextView;
    private TextView bidsView;
    private TextView quotaPremiumView;

    public COETextItemView(Context context) {
        this(context, null);
    }

    public COETextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain to this one, passing 0 as the default style attribute so that
     * no theme style is applied beyond the XML attributes.
     */
    public COETextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        coeTextView = (TextView) findViewById(R.id.coe);
        bidsView = (TextView) findViewById(R.id.coe_bids);
        quotaPremiumView = (TextView) findViewById(R.id.coe_qp);
    }

    @Override
    public void setObject(Item item) {
        // The cast throws ClassCastException if any other Item type is passed in.
        CoeTextItem coeTextItem = (CoeTextItem) item;
        coeTextView.setText(coeTextItem.title);
        bidsView.setText(coeTextItem.subtitle);
        quotaPremiumView.setText(coeTextItem.link);
    }


}
