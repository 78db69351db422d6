package in.slike.player.ui.liveui;

import androidx.fragment.app.Fragment;

/** The "Details" page of the live info sheet; the host fills it. */
public class Details extends Fragment {
}
