package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

/** What an ad view reports. */
public interface IAdStatus {
    void onResult(boolean success, int code, Object data, SAException err);

    void onEvent(AdsStatus status);
}
