/*
 * Holds its own list of items and binds each row, which must be a TextView such as RowAdapter's
 * default holder, to the title the subclass derives from the item.
 */
package ui;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Rows of items, each shown by its title. */
public abstract class ListItemsAdapter<T> extends RowAdapter {
    private final List<T> items = new ArrayList<>();

    public void setItems(List<T> newItems) {
        // Clearing and then copying means later changes to the caller's list don't show here; null
        // empties the list.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    protected abstract CharSequence titleOf(T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        ((TextView) holder.itemView).setText(item == null ? null : titleOf(item));
    }
}
