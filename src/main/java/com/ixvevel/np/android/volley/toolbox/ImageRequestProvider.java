package com.ixvevel.np.android.volley.toolbox;

import imageloading.ImageRequest;

/** Names the image a DownloadImageView downloads, when it is asked for. */
public interface ImageRequestProvider {

    ImageRequest getImageRequest();
}
