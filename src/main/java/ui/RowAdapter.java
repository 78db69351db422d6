package ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list adapter that can say which leaf adapter and position a list row belongs to. */
public abstract class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A row: the adapter that draws it and its position there. */
    public static final class Entry {
        public final RowAdapter adapter;
        public final int position;

        public Entry(RowAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public RowAdapter getAdapter() {
            return adapter;
        }

        public int getPosition() {
            return position;
        }
    }

    public Entry getEntry(int position) {
        return position < 0 || position >= getItemCount() ? null : new Entry(this, position);
    }

    /** Rows are padded text views unless a subclass draws its own. */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return new RecyclerView.ViewHolder(text) { };
    }

    /** How many of the grid's spanCount columns the row takes; a whole line by default. */
    public int getSpanSize(int position, int spanCount) {
        return spanCount;
    }
}
