package in.slike.player.v3;

import in.slike.player.v3core.ui.RenderingObjects;

/** Hands SlikePlayer2's views to the player it picked. */
final class RenderingBinder {
    private RenderingBinder() {
    }

    static void bind(SlikePlayer2 facade, RenderingObjects renderingObjects) {
        Object player = facade.getPlayer();
        if (player instanceof SLPlayer) ((SLPlayer) player).setRenderingObject(renderingObjects);
    }
}
