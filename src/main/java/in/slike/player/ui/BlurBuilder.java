/*
 * One static call turns a bitmap into a blurred bitmap with the same width and height. The
 * averaging loop runs on a small copy, so it touches far fewer pixels, and the filtered upscale at
 * the end softens the result further.
 */
package in.slike.player.ui;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes the blurred copy of a poster that fills the shorts page behind it: the bitmap is shrunk
 * to a fifth and smoothed with a box blur, then scaled back up.
 */
public class BlurBuilder {
    private static final float SCALE = 0.2f;
    private static final int RADIUS = 3;

    public static Bitmap blur(Context context, Bitmap image) {
        // Rounding and the floor of 1 keep a valid size for tiny sources: 3 px gives 0.6, which
        // rounds to 1, and 2 px gives 0.4, which rounds to 0 and is raised to 1.
        int w = Math.max(1, Math.round(image.getWidth() * SCALE));
        int h = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
        int[] src = new int[w * h], dst = new int[w * h];
        small.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Neighbours outside the bitmap are skipped, so n counts only the pixels summed:
                // 16 at a corner of a bitmap at least 4 px each way, 49 inside. Because the pixel
                // itself is always counted, n is never 0.
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) continue;
                        int c = src[yy * w + xx];
                        // The unsigned shift yields alpha as 0–255 with no sign bits; the other
                        // channels are masked to one byte.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // Each average stays within 0–255, so the four channels pack back without
                // overlapping.
                dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap out = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(out, image.getWidth(), image.getHeight(), true);
    }
}
