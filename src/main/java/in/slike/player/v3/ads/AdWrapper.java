package in.slike.player.v3.ads;


/**
 * The process-wide IMA ad engine (used when the config does not ask for the new ad player): one
 * current ad for the whole app, which the player controls and the ad views look up.
 */
public final class AdWrapper extends ImaAdEngineImp {
    private static AdWrapper inst;

    private AdWrapper() {
        super(null);
    }

    public static synchronized AdWrapper get() {
        if (inst == null) inst = new AdWrapper();
        return inst;
    }
}
