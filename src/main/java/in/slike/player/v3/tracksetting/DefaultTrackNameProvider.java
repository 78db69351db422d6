package in.slike.player.v3.tracksetting;

import android.text.TextUtils;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/** The name a track is listed under: its label, else its language, else its id. */
public class DefaultTrackNameProvider {
    public String getTrackName(Format format) {
        if (!TextUtils.isEmpty(format.label)) return format.label;
        if (!TextUtils.isEmpty(format.language) && !"und".equals(format.language)) {
            String name = new Locale(format.language).getDisplayLanguage();
            return TextUtils.isEmpty(name) ? format.language : name;
        }
        return TextUtils.isEmpty(format.id) ? "Unknown" : format.id;
    }
}
