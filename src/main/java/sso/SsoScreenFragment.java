package sso;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.np.shared.R;
import com.ixvevel.ssomodule.SsoManager;

import fragments.BaseFragment;

/**
 * The sign-in screens that FragmentContentActivity hosts: login ("sso_login"), linking an account
 * ("sso_cross_walk") and the signed-in profile ("sso_manage_profile"). The sign-in itself belongs to
 * the SSO module; this screen shows which step it stands for and, for the profile, the user.
 */
public class SsoScreenFragment extends BaseFragment {

    public static final String ARG_SCREEN = "sso_screen";

    public static SsoScreenFragment newInstance(String screen, Bundle args) {
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        arguments.putString(ARG_SCREEN, screen);
        SsoScreenFragment fragment = new SsoScreenFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public String getScreen() {
        return getArguments() != null ? getArguments().getString(ARG_SCREEN) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        String screen = getScreen();
        if ("sso_cross_walk".equals(screen)) {
            title.setText(R.string.sso_cross_walk_title);
        } else if ("sso_manage_profile".equals(screen)) {
            Object user = SsoManager.getInstance(requireContext()).getUser();
            title.setText(user != null ? String.valueOf(user) : getString(R.string.sso_manage_profile_title));
        } else {
            title.setText(R.string.sso_login_title);
        }
        return title;
    }
}
