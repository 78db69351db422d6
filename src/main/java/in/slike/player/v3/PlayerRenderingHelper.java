/*
 * New views reach the service's player only when it is a CorePlayerX; with any other player, or
 * none, the call has no effect.
 */
package in.slike.player.v3;

import in.slike.player.v3.player.CorePlayerX;
import in.slike.player.v3.player.SlikeServicePlayer;
import in.slike.player.v3core.ui.RenderingObjects;

/** Hands the player service's new views to its engine. */
public final class PlayerRenderingHelper {
    private PlayerRenderingHelper() {
    }

    public static void setRenderingObject(SlikeServicePlayer service, RenderingObjects renderingObjects) {
        Object player = service.getPlayer();
        if (player instanceof CorePlayerX) ((CorePlayerX) player).setRenderingObject(renderingObjects);
    }
}
