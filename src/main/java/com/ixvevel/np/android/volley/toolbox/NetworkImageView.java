package com.ixvevel.np.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.VolleyError;

import imageloading.ImageRequest;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the associated request.
 */
public class NetworkImageView extends ImageView {

    private boolean roundImage = false;
    private int baseColor = 0;
    private boolean croppingEnabled = false;
    /** The request of the network image to load */
    private ImageRequest request;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int errorImageResId;

    /**
     * Local copy of the ImageLoader.
     */
    private ImageLoader loader;

    /**
     * Current ImageContainer. (either in-flight or finished)
     */
    private ImageLoader.ImageContainer imageContainer;

    /**
     * Passed to the loader with each request; a change in flags cancels the current container in
     * setImageRequestWithFlags.
     */
    private int flags;

    /** 0 = idle, 1 = loading, 2 = loaded, 3 = failed after a load was started. */
    private int loadState;

    private ImageLoadListener imageLoadListener;

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            loadState = 0;
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public int getDefaultImageId() {
        return defaultImageResId;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    void loadImage(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Zero means not yet measured. If both sides are zero, the load waits unless both are
        // wrap-content. If only one side is zero, that side is treated as unbounded.
        if (width == 0 && height == 0) {
            if (!isFullyWrapContent) {
                return;
            }
            width = Integer.MAX_VALUE;
            height = Integer.MAX_VALUE;
        } else if (width == 0) {
            width = Integer.MAX_VALUE;
        } else if (height == 0) {
            height = Integer.MAX_VALUE;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (request == null || TextUtils.isEmpty(request.url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;

        } else {
            // if there was an old request in this view, check if it needs to be canceled.
            if(imageContainer != null && imageContainer.getRequest() != null) {

                ImageRequest imageRequest = imageContainer.getRequest();

                // The same request is already pending or loaded, so keep it rather than restart.
                if(imageRequest != null && imageRequest.matches(request)) {
                    return;
                }

                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                // The placeholder shows while the replacement request loads.
                showDefaultImage();
            }
        }

        // calculate the image's target width/height for the assorted cases: full-width, full-height, wrapped, fixed.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        // The request is from a different URL, or width/height have changed. Make a new request.
        final ImageRequest pRequest = request;
        ImageLoader.ImageContainer newContainer = loader.get(request,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Results for a request the view no longer holds are ignored.
                        boolean sameImage = request != null && pRequest.matches(request);

                        if (sameImage) {
                            // On an error before any image is shown, the request is dropped and
                            // the error image is shown; it also becomes the placeholder. If an
                            // image is already loaded, only the state moves to 3, so setting the
                            // same request again retries.
                            if (loadState == 0 || loadState == 1) {
                                request = null;
                                loadState = 0;
                                if (imageLoadListener != null) {
                                    imageLoadListener.onLoadError(pRequest, error);
                                }

                                if (errorImageResId != 0) {
                                    setDefaultImageResId(errorImageResId);
                                    setImageResource(errorImageResId);
                                }
                                imageContainer = null;
                            } else {
                                loadState = 3;
                            }
                        }
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        // Only a bitmap for the current request is applied. With no bitmap, the
                        // placeholder is shown only while loadState is still 0.
                        if (request != null && response.getBitmap() != null) {
                            if (response.getRequest() != null && response.getRequest().matches(request)) {
                                setImageBitmap(response.getBitmap());
                                loadState = 2;
                            }
                        } else if (defaultImageResId != 0 && loadState == 0) {
                            setImageResource(defaultImageResId);
                        }
                    }
                }, maxWidth, maxHeight, scaleType, false, flags, getContext(), roundImage, croppingEnabled, baseColor
        );
        // This is set after get returns. An immediate callback made inside get therefore still
        // sees the earlier state.
        loadState = 1;
        imageContainer = newContainer;
    }

    /**
     * An empty URL clears the request, so the next load shows the placeholder.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (TextUtils.isEmpty(url)) {
            setImageRequestWithFlags(null, imageLoader, 0);
        } else {
            setImageRequest(new ImageRequest(url, 0, 0, null), imageLoader);
        }
    }

    public void setImageRequest(ImageRequest request, ImageLoader imageLoader) {
        setImageRequestWithFlags(request, imageLoader, 0);
    }

    /**
     * Returns early when the same request with the same flags is pending or loaded, but a failed one (state 3) is
     * reloaded. Loading is posted so it runs on the UI thread after this call returns.
     */
    public void setImageRequestWithFlags(ImageRequest request, ImageLoader imageLoader, int flags) {
        boolean sameImage = this.request != null && this.request.matches(request);
        if (sameImage && loadState != 3 && imageContainer != null && this.flags == flags) {
            return;
        }

        loadState = 0;
        this.request = request;
        this.loader = imageLoader;

        // Cancelling here makes loadImage start a new request instead of keeping one made with the
        // old flags.
        if (this.flags != flags) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
        }
        this.flags = flags;

        post(new Runnable() {
            @Override
            public void run() {
                loadImage(false);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // With no request in progress, the view shows the placeholder when attached.
        if (imageContainer == null) {
            showDefaultImage();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels and resets the load. Because the container is now null, the next
        // layout pass after reattaching starts the load again.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            setImageBitmap(null);
            imageContainer = null;
            showDefaultImage();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImage(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadImage(true);
    }

    public void setBaseColor(int color) {
        baseColor = color;
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Success is reported only when a request is set. A null bitmap reports an error only when
        // no request is set.
        if (imageLoadListener != null) {
            if (bm != null) {
                if (request != null) {
                    imageLoadListener.onLoadSuccess(request);
                }
            } else if (request == null) {
                imageLoadListener.onLoadError(request, null);
            }
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (imageLoadListener != null) {
            // A BitmapDrawable without a bitmap counts as empty.
            if (drawable != null && (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable)drawable).getBitmap() != null)) {
                if (request != null) {
                    imageLoadListener.onLoadSuccess(request);
                }
            } else if (request == null) {
                imageLoadListener.onLoadError(request, null);
            }
        }
        super.setImageDrawable(drawable);
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    public void setIsCroppingEnabled(boolean yes) {
        croppingEnabled = yes;
    }

    public void setIsRoundImage(boolean yes) {
        roundImage = yes;
    }

    public interface ImageLoadListener {
        void onLoadSuccess(ImageRequest request);

        void onLoadError(ImageRequest request, VolleyError error);
    }
}
