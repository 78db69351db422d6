/*
 * Binds three parallel lists to the popup's rows and reports a tap as the row's current adapter
 * position. The lists are stored by reference, not copied, so a caller that edits them must notify
 * the adapter itself.
 */
package in.slike.player.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Top level of the settings popup: one row a setting (subtitle, audio, speed, quality) with its
 * icon, its heading and the current choice; a tap reports the row's position.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {

    /** Called with the position of the tapped row. */
    public interface OnSettingClick {
        void onClick(int position);
    }

    private final ArrayList<String> subHeadings;
    private final ArrayList<String> headings;
    private final ArrayList<Drawable> icons;
    private final OnSettingClick listener;

    public SettingsAdapter(ArrayList<String> subHeadings, ArrayList<String> headings, ArrayList<Drawable> icons, OnSettingClick listener) {
        this.subHeadings = subHeadings;
        this.headings = headings;
        this.icons = icons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slk_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.heading.setText(headings.get(position));
        // The sub-heading and icon lists may be shorter than headings. For example, three headings
        // with two sub-headings leaves row 2 blank instead of throwing.
        holder.subHeading.setText(position < subHeadings.size() ? subHeadings.get(position) : "");
        holder.icon.setImageDrawable(position < icons.size() ? icons.get(position) : null);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind, so a row shifted
            // since binding reports where it is now. A row being removed gives NO_POSITION, and
            // its tap is dropped.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        // Only headings set the row count; extra entries in subHeadings or icons are never shown.
        return headings.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView heading, subHeading;

        Holder(View itemView) {
            super(itemView);
            // The child views are looked up once per holder and reused on every rebind.
            icon = itemView.findViewById(R.id.iv_setting_icon);
            heading = itemView.findViewById(R.id.tv_setting_heading);
            subHeading = itemView.findViewById(R.id.tv_setting_sub);
        }
    }
}
