package in.slike.player.ui.liveui;

import androidx.fragment.app.Fragment;

/** The "Attachments" page of the live info sheet; the host fills it. */
public class Attachment extends Fragment {
}
