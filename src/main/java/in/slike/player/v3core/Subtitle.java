package in.slike.player.v3core;

import java.io.Serializable;

/** One subtitle track of a stream: language and SRT and/or VTT URL. */
public class Subtitle implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String language, srt, vtt;

    public Subtitle(String language, String srt, String vtt) {
        this.language = language;
        this.srt = srt;
        this.vtt = vtt;
    }

    public String getLanguage() {
        return language;
    }

    public String getSrt() {
        return srt;
    }

    public String getVtt() {
        return vtt;
    }
}
