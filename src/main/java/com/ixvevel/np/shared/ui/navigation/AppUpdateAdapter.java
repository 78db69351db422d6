/*
 * Shows at most one row offering an app update. update() keeps the given update only when its
 * version code beats the installed one, and the item count follows from that. A tap notifies the
 * listener and then opens the update's URL, if it has one.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import managers.AppUpdate;
import ui.RowAdapter;

/** One row offering the app update the master feed names, when it is newer than this app. */
public class AppUpdateAdapter extends RowAdapter {

    public interface Listener {
        void onUpdateClicked();
    }

    private final Context context;
    private final Listener listener;
    private AppUpdate update;

    public AppUpdateAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the update when its version is above the installed one; null hides the row. */
    public void update(AppUpdate appUpdate) {
        // For example, with 40 installed, an update of 41 shows the row, while 40 or null hides
        // it.
        update = appUpdate != null && appUpdate.getVersionCode() > installedVersion() ? appUpdate : null;
        notifyDataSetChanged();
    }

    private int installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed lookup counts as version 0, so any update with a positive version code is
            // shown.
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return update == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(update.getMessage());
        text.setOnClickListener(v -> {
            // The listener hears the tap even when there is no URL to open.
            listener.onUpdateClicked();
            if (!TextUtils.isEmpty(update.getUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }
}
