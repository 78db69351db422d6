package in.slike.player.v3core;

import java.io.Serializable;

/** A subtitle track of a stream: an SRT or a WebVTT file and its language. */
public class Subtitle implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String srt, vtt, language;

    public Subtitle(String srt, String vtt, String language) {
        this.srt = srt;
        this.vtt = vtt;
        this.language = language;
    }

    public String getSrt() {
        return srt;
    }

    public String getVtt() {
        return vtt;
    }

    public String getLanguage() {
        return language;
    }
}
