package dmp;

import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Collects the device's data points for the data-management platform. */
public final class DmpCollector {
    private static final DmpCollector INSTANCE = new DmpCollector();

    private Map<String, Object> lastData;

    private DmpCollector() {
    }

    public static DmpCollector getInstance() {
        return INSTANCE;
    }

    /** The device's data points: read anew when refresh is true, else the last reading. */
    public synchronized Object collectAll(boolean refresh) {
        if (refresh || lastData == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            data.put("sdkInt", Build.VERSION.SDK_INT);
            data.put("locale", Locale.getDefault().toLanguageTag());
            data.put("timeZone", TimeZone.getDefault().getID());
            lastData = Collections.unmodifiableMap(data);
        }
        return lastData;
    }
}
