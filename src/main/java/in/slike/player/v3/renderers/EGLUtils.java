package in.slike.player.v3.renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

/** Surface helpers of the renderers. */
public final class EGLUtils {
    private EGLUtils() {
    }

    /** Paints the surface black, so no frame of the previous item stays on it. */
    public static void clearSurface(Surface surface) {
        if (surface == null || !surface.isValid()) return;
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // a surface owned by a producer (a decoder) cannot be locked
        }
    }
}
