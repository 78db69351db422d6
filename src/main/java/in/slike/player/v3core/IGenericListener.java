/*
 * Untyped result callback: Stream passes server seconds (Long) or a LiveStatusMDO.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

public interface IGenericListener {
    void onLoaded(Object result, SAException err);
}
