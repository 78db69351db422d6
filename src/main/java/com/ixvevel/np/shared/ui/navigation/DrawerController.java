/*
 * Feeds a fixed three-row drawer header in which each row's TextView gets its text and click
 * handler from its position. Every click goes to the Listener, which does the actual navigation or
 * theme work. refresh() rebinds all rows so that the account row reflects a change in sign-in
 * state.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.R;
import com.ixvevel.ssomodule.SsoManager;

import ui.RowAdapter;

/**
 * The drawer's header: sign in (or manage the profile when signed in), switch the theme, and
 * collapse the open sections.
 */
public class DrawerController extends RowAdapter {

    /** What the header's rows ask the drawer to do. */
    public interface Listener {
        void close();

        void onLoginClicked();

        void onManageProfileClicked();

        void onThemeChangeRequested();

        void collapseSections();
    }

    private static final int ROW_ACCOUNT = 0;
    private static final int ROW_THEME = 1;
    private static final int ROW_COLLAPSE = 2;

    private final Listener listener;

    public DrawerController(Listener listener) {
        this.listener = listener;
    }

    /** Redraws the header, e.g. after the user signed in or out. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is fixed, and positions 0, 1 and 2 map to the account, theme and collapse
        // rows.
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        switch (position) {
            case ROW_ACCOUNT:
                boolean signedIn = SsoManager.get(text.getContext()).isLoggedIn();
                text.setText(signedIn ? R.string.drawer_manage_profile : R.string.drawer_login);
                text.setOnClickListener(v -> {
                    // Sign-in state is read again at click time, so a label left over from before
                    // a sign-in or sign-out still leads to the right screen.
                    if (SsoManager.get(v.getContext()).isLoggedIn()) {
                        listener.onManageProfileClicked();
                    } else {
                        listener.onLoginClicked();
                    }
                });
                break;
            case ROW_THEME:
                text.setText(R.string.drawer_theme);
                text.setOnClickListener(v -> listener.onThemeChangeRequested());
                break;
            // Position 2 lands here by default, and so does any other position.
            default:
                text.setText(R.string.drawer_collapse);
                text.setOnClickListener(v -> listener.collapseSections());
                break;
        }
    }
}
