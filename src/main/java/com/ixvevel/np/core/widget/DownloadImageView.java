package com.ixvevel.np.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.android.volley.toolbox.NetworkImageView;
import com.ixvevel.np.android.volley.toolbox.ImageRequestProvider;

import imageloading.ImageRequest;
import rd.LoadListener;

/**
 * An image that is downloaded at once when auto-download is allowed, and otherwise only when the
 * view is tapped. The image is shown by an inner {@link NPNetworkImageView}.
 */
public class DownloadImageView extends FrameLayout implements View.OnClickListener {

    private final NPNetworkImageView networkImageView;
    private ImageLoader imageLoader;
    private LoadListener loadListener;
    private ImageRequestProvider dataListener;

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        networkImageView = new NPNetworkImageView(context, null);
        addView(networkImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public NPNetworkImageView getNetworkImageView() {
        return networkImageView;
    }

    /** Runs just before the image is requested. */
    protected void onPrepareDisplay() {
        networkImageView.setVisibility(VISIBLE);
    }

    /**
     * Keeps what the download needs, and downloads at once when autoDownload is true; otherwise a
     * tap starts it.
     */
    public void startLoading(ImageLoader imageLoader, LoadListener loadListener, ImageRequestProvider dataListener,
                             boolean autoDownload) {
        this.imageLoader = imageLoader;
        this.loadListener = loadListener;
        this.dataListener = dataListener;
        if (autoDownload) {
            display();
        }
    }

    @Override
    public void onClick(View v) {
        if (imageLoader != null && dataListener != null) {
            display();
        }
    }

    private void display() {
        onPrepareDisplay();
        networkImageView.setImageLoadListener(new NetworkImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ImageRequest request) {
                if (loadListener != null) {
                    loadListener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadError(ImageRequest request, VolleyError error) {
                if (loadListener != null && error != null) {
                    loadListener.onLoadError(error);
                }
            }
        });
        networkImageView.setImageRequest(dataListener.getImageRequest(), imageLoader);
    }
}
