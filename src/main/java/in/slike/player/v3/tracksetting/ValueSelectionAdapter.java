/*
 * Labels and values pair by index; the selected row changes only when apply accepts the tapped
 * value.
 */
package in.slike.player.v3.tracksetting;

import java.util.function.Predicate;

/** Lists labelled values; a tap applies the value and, when it was taken, reports its label. */
abstract class ValueSelectionAdapter extends SettingsListAdapter {
    private final String[] labels;
    private final String[] values;
    private final UpdateSettingsListener listener;
    private final Predicate<String> apply;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    private int selected = 0;

    ValueSelectionAdapter(String[] labels, String[] values, UpdateSettingsListener listener, Predicate<String> apply) {
        // Null arrays become empty ones, which gives zero rows.
        this.labels = labels == null ? new String[0] : labels;
        this.values = values == null ? new String[0] : values;
        this.listener = listener;
        this.apply = apply;
    }

    abstract int getSettingType();

    public String getSelectedText() {
        return selected < labels.length ? labels[selected] : "";
    }

    @Override
    public int getItemCount() {
        // Rows stop at the shorter array; for example, 4 labels and 3 values give 3 rows.
        return Math.min(labels.length, values.length);
    }

    @Override
    String getItemText(int position) {
        return labels[position];
    }

    @Override
    boolean isItemSelected(int position) {
        return position == selected;
    }

    @Override
    void onItemClicked(int position) {
        // A rejected value leaves both the selection and the listener untouched.
        if (position < 0 || position >= getItemCount() || !apply.test(values[position])) return;
        selected = position;
        notifyDataSetChanged();
        if (listener != null) listener.updateItem(getSettingType(), labels[position], null);
    }
}
