/*
 * Binds a single bold text row whose color comes from the item. setObject parses the item's hex
 * color string and applies that color, the bold default typeface, a left padding and the text to
 * the one TextView looked up in prepareItemView.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.AdhocItem;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class adhocItemView extends RelativeLayout implements ItemView {

    private TextView adhocTextView;

    public adhocItemView(Context context) {
        this(context, null);
    }

    public adhocItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public adhocItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
       adhocTextView = (TextView) findViewById(R.id.gd_adhoc_text);
    }

    @Override
    public void setObject(Item item) {
        AdhocItem adhocItem = (AdhocItem) item;
        // The color string from getTextColor is parsed on every bind; how a malformed value is
        // handled depends on ColorUtils.parseHexColor.
        adhocTextView.setTextColor(ColorUtils.parseHexColor(adhocItem.getTextColor()));
        // Typeface and padding are applied on every bind, not once in prepareItemView, so each
        // bind sets them again.
        adhocTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        adhocTextView.setPadding(7,0,0,0);
        adhocTextView.setText(adhocItem.text);
    }

}
