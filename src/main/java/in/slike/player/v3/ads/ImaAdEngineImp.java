package in.slike.player.v3.ads;

import android.content.Context;

/**
 * The ad engine of the new ad player (config flag isNewAdPlayer). No ad service is rebuilt here:
 * it answers as AdWrapper does, with "no ad".
 */
public class ImaAdEngineImp extends AdWrapper {
    private final Context context;

    public ImaAdEngineImp(Context context) {
        this.context = context;
    }
}
