/*
 * Builds a java.lang.reflect.Proxy implementing SLPlayer for the UI tests. Its handler looks each
 * method name up in answers first, and otherwise logs the call to calls and returns a zero or null
 * default. Tests change answers between actions, for example getState, and check calls for names
 * such as "pause".
 */
package in.slike.player.ui;

import in.slike.player.v3.SLPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A recording SLPlayer for the UI tests: answers from a value table, records every other call. */
final class FakeSlPlayer {
    final List<String> calls = new ArrayList<>();
    /**
     * Keyed by method name alone, so overloads share one answer; an answered call is never logged.
     */
    final Map<String, Object> answers = new HashMap<>();
    final SLPlayer player;

    FakeSlPlayer(int type) {
        answers.put("getPlayerType", type);
        player = (SLPlayer) Proxy.newProxyInstance(SLPlayer.class.getClassLoader(), new Class[]{SLPlayer.class}, (proxy, m, args) -> {
            // Object methods run on this FakeSlPlayer rather than the proxy, since calling them on
            // the proxy would come back into this handler.
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            if (answers.containsKey(m.getName())) return answers.get(m.getName());
            // A call with no arguments is logged as its bare name, and one with argument 5 as
            // "name[5]"; the tests' contains checks therefore match only argument-free calls.
            calls.add(m.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
            Class<?> r = m.getReturnType();
            // A primitive return type needs a non-null boxed value, since a proxy handler
            // returning null there makes the call throw NullPointerException.
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }
}
