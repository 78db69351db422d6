package registry;

import java.util.HashMap;
import java.util.Map;

/** Objects kept under a name, such as the callback a sign-in screen reports to. */
public final class Registry {

    private static final Map<String, Object> entries = new HashMap<>();

    private Registry() {
    }

    public static synchronized void put(String name, Object value) {
        entries.put(name, value);
    }

    public static synchronized Object get(String name) {
        return entries.get(name);
    }
}
