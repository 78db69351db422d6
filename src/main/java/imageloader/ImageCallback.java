package imageloader;

/** The same answer as {@link BitmapCallback}, under the name the control and page code use. */
public interface ImageCallback extends BitmapCallback {
}
