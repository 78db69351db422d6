// Stand-in for the IMA SDK's VideoStreamPlayer (the IMA SDK is not served): the app's player that
// a DAI stream is handed to.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);
}
