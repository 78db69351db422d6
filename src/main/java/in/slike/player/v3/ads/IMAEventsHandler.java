package in.slike.player.v3.ads;

import java.util.LinkedHashMap;
import java.util.Map;

import in.slike.player.v3core.configs.MediaConfig;

/**
 * The VAST tag builder of {@link ImaRequestHelper} under the name the IMA ad view uses, plus the
 * query splitter the builder calls.
 */
public class IMAEventsHandler extends ImaRequestHelper {

    public IMAEventsHandler(MediaConfig config) {
        super(config);
    }

    /**
     * Splits a URL query ("a=1&b=2") into its pairs, in order and as they are written (values are
     * not decoded). A key without '=' gets "". The map may be changed.
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (query == null) return pairs;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) pairs.put(pair, "");
            else pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return pairs;
    }
}
