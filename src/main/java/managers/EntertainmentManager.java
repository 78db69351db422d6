/*
 * Keeps one shared list of audience segments; get returns a copy and set replaces the whole
 * contents, both locked on the class.
 */
package managers;

import java.util.ArrayList;
import java.util.List;

/** Audience segments that ad requests carry ("sg"). */
public final class EntertainmentManager {
    private static final List<String> audsData = new ArrayList<>();

    private EntertainmentManager() {
    }

    public static synchronized List<String> getAudsData() {
        return new ArrayList<>(audsData);
    }

    public static synchronized void setAudsData(List<String> segments) {
        audsData.clear();
        audsData.addAll(segments);
    }
}
