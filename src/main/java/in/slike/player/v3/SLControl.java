package in.slike.player.v3;

import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

/**
 * A control overlay bound to a player: it is set up for one media item, follows the player's and
 * the ads' status, and lets the host show, hide or drop its buttons.
 */
public interface SLControl {
    void setControl(MediaConfig config, SLPlayer player);

    void setControl(MediaConfig config, SLPlayer player, SLControlListener listener);

    void destroyControl();

    void hideControl(boolean forcefully);

    void showControl(boolean autoHide);

    boolean isControlShowing();

    void toggleControlVisibility(boolean autoHide);

    void onStatus(Status status);

    void onAdStatus(AdsStatus status);

    void onError(SAException e);

    void updateMute(boolean mute);

    void hideSettingButton();

    void hideMuteButton();

    void hideCloseButton();

    void hideShareButton();

    void hideFullScreenButton();

    void enableFastSeek();

    void showNextButton();

    void hideNextButton();

    void showPrevButton();

    void hidePrevButton();

    void showPipButton();

    void hidePipButton();

    void showTitle();
}
