/*
 * Concatenates child RowAdapters into one list, where a global position maps to a child by
 * subtracting the row counts of earlier children. Each distinct pair of child and child view type
 * gets its own global view type, so holder creation goes back to that child. Any child change
 * triggers a full refresh.
 */
package ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Shows its adapters one after another as a single list. */
public class CompositeAdapter extends RowAdapter {
    private final List<RowAdapter> adapters = new ArrayList<>();
    /**
     * The index is the global view type, and each entry is {child adapter, child's view type}.
     * Entries are only ever added, and clear leaves them in place.
     */
    private final List<Object[]> viewTypes = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public List<RowAdapter> adapters() {
        return new ArrayList<>(adapters);
    }

    public void addAdapter(RowAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapters.add(adapter);
        // Registering the shared observer makes later changes in this child refresh the whole
        // list; clear unregisters it again.
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public void clear() {
        for (RowAdapter adapter : adapters) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapters.clear();
        notifyDataSetChanged();
    }

    /** The leaf adapter of the row, looking through nested composites. */
    @Override
    public Entry getEntry(int position) {
        // Example: with children of 3 and 5 rows, position 4 skips the first child (offset becomes
        // 1) and yields the second child's getEntry(1), which lets nested composites resolve to
        // their leaf. A position past the end gives null.
        int offset = position;
        for (RowAdapter adapter : adapters) {
            int count = adapter.getItemCount();
            if (offset < count) {
                return adapter.getEntry(offset);
            }
            offset -= count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RowAdapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Entry entry = getEntry(position);
        int localType = entry.adapter.getItemViewType(entry.position);
        // Linear search over the known pairs; a new pair gets the next index, so types are
        // numbered in first-seen order.
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == entry.adapter && (Integer) viewTypes.get(i)[1] == localType) {
                return i;
            }
        }
        viewTypes.add(new Object[]{entry.adapter, localType});
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Relies on getItemViewType having registered this type first, which RecyclerView does
        // before it asks for a holder.
        Object[] type = viewTypes.get(viewType);
        return ((RowAdapter) type[0]).onCreateViewHolder(parent, (Integer) type[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Entry entry = getEntry(position);
        entry.adapter.onBindViewHolder(holder, entry.position);
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        Entry entry = getEntry(position);
        // A position with no child entry takes the whole row.
        return entry == null ? spanCount : entry.adapter.getSpanSize(entry.position, spanCount);
    }
}
