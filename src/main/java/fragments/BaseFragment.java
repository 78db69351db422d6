package fragments;

import zd.ContentFragment;

/** The base of the app's content fragments. */
public abstract class BaseFragment extends ContentFragment {
}
