package ads;

import java.util.ArrayList;
import java.util.List;

import sections.BottomBarSection;

/** The trail of sections a tap went through, which names the opened section's ads and analytics. */
public class SectionAdData {
    private final List<String> names = new ArrayList<>();

    public static SectionAdData copyOf(SectionAdData other) {
        SectionAdData copy = new SectionAdData();
        if (other != null) {
            copy.names.addAll(other.names);
        }
        return copy;
    }

    public void append(BottomBarSection section) {
        names.add(section.name());
    }

    /** The trail joined by the separator; "" when empty. */
    public String getGaPath(String separator) {
        return String.join(separator, names);
    }
}
