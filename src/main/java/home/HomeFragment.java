package home;

import android.view.View;

import com.ixvevel.np.shared.R;

import fragments.BaseFragment;

/** The home screen: shows the section of the bottom-bar slot that is selected. */
public class HomeFragment extends BaseFragment {

    /** A part of home that is handed the drawer's callback and the master feed (the drawer). */
    public interface SectionListener {
        void attachNavigationCallback(drawer.NavigationCallback callback);

        void onMasterFeed(hh.AdFetchResult masterFeed);
    }

    /** Told which section the home screen switches to. */
    public interface BottomBarListener {
        void onSectionSelected(String sectionId, boolean fromUser);
    }

    private BottomBarListener bottomBarListener;
    private String selectedSectionId;

    public void setBottomBarListener(BottomBarListener listener) {
        bottomBarListener = listener;
    }

    public String getSelectedSectionId() {
        return selectedSectionId;
    }

    /** Switches to the section of the tapped or chosen bar slot (tagged by HomeBottomNavigationView). */
    public void selectBottomBar(View bar, boolean fromUser) {
        Object sectionId = bar.getTag(R.id.epaper_tag_value);
        if (!(sectionId instanceof String)) {
            return;
        }
        selectedSectionId = (String) sectionId;
        if (bottomBarListener != null) {
            bottomBarListener.onSectionSelected(selectedSectionId, fromUser);
        }
    }
}
