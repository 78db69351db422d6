package in.slike.player.v3.player;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

/**
 * The player of DAI streams (type 17). CorePlayer requests the dynamic-ad stream itself when the
 * stream has a DAI id and an ad container, and plays the fallback URL otherwise.
 */
public class DaiPlayerFragment extends CorePlayerDelegate {
    public DaiPlayerFragment(Context context, FrameLayout container, FragmentManager fragmentManager) {
        super(new CorePlayer(context));
    }
}
