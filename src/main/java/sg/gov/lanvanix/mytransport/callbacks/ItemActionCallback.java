package sg.gov.lanvanix.mytransport.callbacks;

import android.widget.ListView;

/**
 * List action callbacks. Implementors must provide all seven methods.
 */
public interface ItemActionCallback{
    void load();
    void refresh();
    void dismiss();
    void clear();
    void putValue(String key, Object value);
    void setItemSelected(int position, boolean selected);
    void showList(String from, String to, int voicePosition, ListView listView);
}
