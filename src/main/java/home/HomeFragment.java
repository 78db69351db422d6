package home;

import android.view.View;

import com.ixvevel.np.shared.R;

import fragments.BaseFragment;

/** The home screen: shows the section of the bottom-bar slot that is selected. */
public class HomeFragment extends BaseFragment {

    /** Told which section the home screen switches to. */
    public interface SectionListener {
        void onSectionSelected(String sectionId, boolean fromUser);
    }

    private SectionListener sectionListener;
    private String selectedSectionId;

    public void setSectionListener(SectionListener listener) {
        sectionListener = listener;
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
        if (sectionListener != null) {
            sectionListener.onSectionSelected(selectedSectionId, fromUser);
        }
    }
}
