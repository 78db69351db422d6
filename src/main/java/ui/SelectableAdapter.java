package ui;

/** Rows that can be selected and deselected as a whole (an expandable section). */
public abstract class SelectableAdapter extends RowAdapter {

    /** Told when the rows are selected (true) or deselected (false). */
    public interface Listener {
        void onSectionToggled(SelectableAdapter adapter, boolean selected);
    }

    private final Listener listener;
    private boolean selected;

    protected SelectableAdapter(Listener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSectionToggled(this, selected);
        }
    }
}
