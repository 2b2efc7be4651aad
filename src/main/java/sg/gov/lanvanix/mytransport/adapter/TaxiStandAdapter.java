/*
 * Keeps two copies of the stands it is given: one backs the rows shown now, and allStands stays
 * whole so each filter pass starts again from every stand. getView draws rows from the shown copy.
 * Filtering builds a new list in performFiltering, and publishResults swaps it into the shown
 * copy.
 */
package sg.gov.lanvanix.mytransport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.gov.lanvanix.mytransport.webservice.TaxiStand;

/**
 * Lists taxi stands, each row showing the stand's description over its location code in the given
 * row layout (android:id/text1 and text2). Its filter keeps the stands whose description or
 * location code contains the typed text, ignoring case; blank text shows every stand again.
 */
public class TaxiStandAdapter extends ArrayAdapter<TaxiStand> {

    private final List<TaxiStand> allStands;
    private final int rowLayout;
    private Filter filter;

    public TaxiStandAdapter(Context context, int rowLayout, List<TaxiStand> stands) {
        // This copy is the one clear() and addAll() change while filtering, so it must not be the
        // same list as allStands.
        super(context, rowLayout, new ArrayList<TaxiStand>(stands));
        // Later filtering never changes this copy, so a shorter search can bring back stands that
        // a longer one hid.
        this.allStands = new ArrayList<TaxiStand>(stands);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is. Only a missing one is inflated, and attachToRoot is
        // false because the list view adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        // Positions count the rows shown after the last filter, not the full list.
        TaxiStand stand = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(stand.getDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText(stand.getLocationCode());
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is made on the first call, and the same one is returned after that.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Null and blank text both become "", which keeps every stand. For example, "
                    // Orchard " becomes "orchard".
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                    List<TaxiStand> kept = new ArrayList<TaxiStand>();
                    for (TaxiStand stand : allStands) {
                        // A match on either field is enough, and a stand matching both is added
                        // only once.
                        if (text.length() == 0 || contains(stand.getDescription(), text) || contains(stand.getLocationCode(), text)) {
                            kept.add(stand);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This stops clear() and addAll() from each refreshing the list, so the list
                    // view is told of the change once, below.
                    setNotifyOnChange(false);
                    clear();
                    // The values are always the List that performFiltering built, so this cast
                    // holds.
                    addAll((List<TaxiStand>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static boolean contains(String value, String text) {
        // A null field never matches. The English locale keeps lowercasing the same whatever the
        // device's language is.
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(text);
    }
}
