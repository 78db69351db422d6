// Stand-in for the IMA SDK's VideoAdPlayer (the IMA SDK is not served): the SDK-owned ad player
// for a container; it draws nothing.
package com.google.ads.interactivemedia.v3.api.player;

import android.view.ViewGroup;

public class VideoAdPlayer {
    private final ViewGroup container;

    public VideoAdPlayer(ViewGroup container) {
        this.container = container;
    }
}
