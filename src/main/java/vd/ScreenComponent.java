package vd;

import androidx.fragment.app.Fragment;

/** A screen's content, hosted by the main activity. */
public abstract class ScreenComponent extends Fragment {
}
