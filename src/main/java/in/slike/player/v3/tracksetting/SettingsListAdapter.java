/*
 * Rows are plain TextViews built in code; a subclass supplies the text, the selected state and the
 * tap action.
 */
package in.slike.player.v3.tracksetting;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A settings list of one text row per item; a tap on a row calls {@link #onItemClicked}. */
abstract class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.Holder> {

    abstract String getItemText(int position);

    abstract boolean isItemSelected(int position);

    abstract void onItemClicked(int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts twelve density-independent pixels to pixels, for example 24 px on each side at
        // density 2.0.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(getItemText(position));
        holder.text.setSelected(isItemSelected(position));
        // The position is read when the tap happens, not captured at bind, so a row that has moved
        // since then reports its current place. A detached row gives -1, which the subclasses'
        // range checks reject.
        holder.text.setOnClickListener(v -> onItemClicked(holder.getBindingAdapterPosition()));
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }
}
