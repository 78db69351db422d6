// Stand-in for the IMA SDK's ImaSdkSettings (the IMA SDK is not served): holds the settings the
// ad classes give.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language = "en", playerType = "", playerVersion = "";
    private boolean autoPlayAdBreaks = true;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {
        this.autoPlayAdBreaks = autoPlayAdBreaks;
    }

    public boolean getAutoPlayAdBreaks() {
        return autoPlayAdBreaks;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }
}
