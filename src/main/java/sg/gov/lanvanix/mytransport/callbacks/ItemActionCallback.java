package sg.gov.lanvanix.mytransport.callbacks;

import android.widget.ListView;

/**
 * List action callbacks. Implementors must provide the seven abstract methods; the others are
 * other names for them.
 */
public interface ItemActionCallback{
    void load();
    void refresh();
    void dismiss();
    void clear();
    void putValue(String key, Object value);
    void setItemSelected(int position, boolean selected);
    void showList(String from, String to, int voicePosition, ListView listView);

    /**
     * Fragments ask the host to open a view id with its data; that is putValue.
     */
    default void onItemAction(String viewId, Object value) {
        putValue(viewId, value);
    }

    /**
     * Fragments hand a search over to the host; that is showList.
     */
    default void onItemAction(String from, String to, int voicePosition, ListView listView) {
        showList(from, to, voicePosition, listView);
    }

    /**
     * Server status changes reported by Stats: a maintenance start opens the maintenance screen
     * (refresh), its end leaves it (load), and an online status runs the update checks (dismiss).
     */
    default void onMaintenanceStarted() {
        refresh();
    }

    default void onMaintenanceEnded() {
        load();
    }

    default void onServiceOnline() {
        dismiss();
    }
}
