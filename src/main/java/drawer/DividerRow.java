/*
 * A one-row adapter whose row is a plain view filled light grey across the parent's width. Binding
 * does nothing because the row carries no data.
 */
package drawer;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ui.RowAdapter;

/** A thin line between drawer groups. */
public class DividerRow extends RowAdapter {
    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View line = new View(parent.getContext());
        // The height of 2 is in raw pixels, not dp, so the line looks thinner on denser screens.
        line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        line.setBackgroundColor(0xFFDDDDDD);
        // Uses an anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(line) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
