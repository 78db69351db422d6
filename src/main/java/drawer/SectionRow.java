/*
 * One section line followed, while it is selected, by its sub-sections as extra rows. The
 * selection state kept by SelectableAdapter drives both the expansion and the item count. Callers
 * set loading while sub-sections are fetched, then hand them in with setSubSections, which ends
 * loading. Every change calls notifyDataSetChanged so that all rows redraw.
 */
package drawer;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sections.BottomBarSection;
import ui.SelectableAdapter;

/**
 * A section line that a tap selects (expands, when it has sub-sections) or deselects; while
 * expanded its sub-sections follow it.
 */
public class SectionRow extends SelectableAdapter {
    private final BottomBarSection section;
    private final List<BottomBarSection> subSections = new ArrayList<>();
    /**
     * While this is true, the section title shows a trailing ellipsis.
     */
    private boolean loading;

    public SectionRow(BottomBarSection section, Listener listener) {
        super(listener);
        this.section = section;
    }

    public BottomBarSection section() {
        return section;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setSubSections(List<BottomBarSection> sections) {
        loading = false;
        subSections.clear();
        // Copies the given sections, so the caller's list stays separate from the row's.
        subSections.addAll(sections);
        notifyDataSetChanged();
    }

    public void collapse() {
        // setSelected is not called at all when the row is already collapsed.
        if (isSelected()) {
            setSelected(false);
        }
    }

    /** Collapses the row when it is expanded; true when it was. */
    public boolean collapseIfExpanded() {
        // Read before collapse, because collapse clears the selection.
        boolean expanded = isSelected();
        collapse();
        return expanded;
    }

    @Override
    public int getItemCount() {
        // A selected row with 3 sub-sections has 4 items; a deselected row has 1 whatever its
        // sub-sections.
        return 1 + (isSelected() ? subSections.size() : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        if (position == 0) {
            text.setText(loading ? section.getDisplayName() + " …" : section.getDisplayName());
            // A tap toggles selection. Sub-section rows appear only after setSubSections has
            // supplied them.
            text.setOnClickListener(v -> setSelected(!isSelected()));
        } else {
            // Position 1 maps to subSections index 0. The click listener is cleared because a
            // recycled holder may still carry the header's toggle.
            text.setText(subSections.get(position - 1).getDisplayName());
            text.setOnClickListener(null);
        }
    }
}
