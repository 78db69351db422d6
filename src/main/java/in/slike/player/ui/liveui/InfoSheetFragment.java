/*
 * Shows a tabbed sheet with two pages, Details and Attachments, in a ViewPager2, and labels the
 * tabs with a TabLayoutMediator. The inner adapter creates the page fragments as they are needed.
 * The close icon removes whichever fragment is registered under the tag "infoFragment" in the
 * activity's support fragment manager. LiveUiFragment adds this sheet under that same tag.
 */
package in.slike.player.ui.liveui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import in.slike.player.ui.R;

public final class InfoSheetFragment extends Fragment {

    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;

    public static InfoSheetFragment newInstance() {
        return new InfoSheetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_infosheet, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        ImageView close = view.findViewById(R.id.close);
        // The adapter is bound to this fragment, so page fragments go through this fragment's
        // child manager and are removed together with the sheet.
        pagerAdapter = new ScreenSlidePagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The mediator asks for a label once per adapter position. Position 0 gets "Details" and
        // every other position gets "Attachments", the same order createFragment uses. The spaces
        // only pad the label text.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    if(position == 0){
                        tab.setText("      Details      ");
                    }
                       else {
                        tab.setText("      Attachments      ");
                    }
                }
        ).attach();

        // The sheet is found by its tag rather than by this instance. If nothing is registered
        // under "infoFragment", the click does nothing. A detached fragment has no activity, which
        // is why the null check is there.
        close.setOnClickListener(closeView -> {
            if(getActivity() != null){
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment frag = fragmentManager.findFragmentByTag("infoFragment");
                if(frag != null)fragmentManager.beginTransaction().remove(frag).commit();
            }
        });
        return view;
    }

    private class ScreenSlidePagerAdapter extends FragmentStateAdapter{

        public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
            // Paging state is kept in this fragment's child manager and lifecycle, not in the
            // activity passed in.
            super(InfoSheetFragment.this.getChildFragmentManager(), InfoSheetFragment.this.getLifecycle());
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 builds Details; any other position builds Attachment.
            if(position == 0)return new Details();
            else return new Attachment();
        }

        @Override
        public int getItemCount() {
            // This count must stay in step with the tab labels and createFragment, which both
            // assume positions 0 and 1.
            return 2;
        }

    }

}
