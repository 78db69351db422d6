package in.slike.player.ui.models;

import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.R;

/**
 * Hands a list row's taps (a view inside the row, or a choice of its popup menu) to the listener
 * that the host registered on the RecyclerView with {@code addTo(list).setOnItemClickListener}.
 */
public class ItemClickSupport {

    /** The host's side: which row, and which view or menu choice. */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);

        void onMenuItemClicked(RecyclerView recyclerView, int position, MenuItem item);
    }

    private OnItemClickListener listener;

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.slk_item_click_support);
        if (support == null) {
            support = new ItemClickSupport();
            view.setTag(R.id.slk_item_click_support, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public static void injectClick(RecyclerView view, int position, MenuItem item) {
        OnItemClickListener l = listenerOf(view);
        if (l != null) l.onMenuItemClicked(view, position, item);
    }

    public static void injectClick(RecyclerView view, int position, View clicked) {
        OnItemClickListener l = listenerOf(view);
        if (l != null) l.onItemClicked(view, position, clicked);
    }

    private static OnItemClickListener listenerOf(RecyclerView view) {
        Object tag = view == null ? null : view.getTag(R.id.slk_item_click_support);
        return tag instanceof ItemClickSupport ? ((ItemClickSupport) tag).listener : null;
    }
}
