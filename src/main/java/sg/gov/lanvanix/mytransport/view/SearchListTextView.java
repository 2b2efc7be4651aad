/*
 * A TextView in which every constructor replaces the typeface with a bold font loaded from the
 * app's bundled assets.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SearchListTextView extends TextView {

    public SearchListTextView(Context context) {
        super(context);
        setType(context);
    }

    public SearchListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);

    }

    public SearchListTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * A new Typeface is created from the asset file for each view instance.
     */
    private void setType(Context context)
    {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Frutiger LT 65 Bold 2.ttf"));
    }

}
