/*
 * Callback through which a config load hands back the Config and any SAException.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

public interface IConfigListener {
    void onConfigLoaded(Config config, SAException err);
}
