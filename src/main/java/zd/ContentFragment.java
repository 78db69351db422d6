package zd;

import vd.ScreenComponent;

/** A screen component that takes part in back navigation. */
public abstract class ContentFragment extends ScreenComponent {

    /** True when the fragment consumed the back press itself. */
    public boolean handleBackPress() {
        return false;
    }

    /** Called when back leaves this fragment. */
    public void onLeave() {
    }
}
