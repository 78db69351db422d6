/*
 * Wraps DownloadImageView so that a shared config flag can force FIT_XY scaling, the chosen scale
 * type is also applied to the inner network image view, image loads pass a flag based on the
 * permission restriction, and clicks are ignored with a message while there is no network
 * connection.
 */
package com.ixvevel.np.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.core.widget.DownloadImageView;
import com.ixvevel.np.networking.NetworkManager;

import em.AppUtils;

import jh.PermissionManager;
import jh.SessionManager;

import rd.LoadListener;

import vg.NetworkHelper;

import yg.ScaleConfig;

public class ManagerControlledDownloadImageView extends DownloadImageView {

    /**
     * Holds the last scale type passed to setScaleType; while it is null, nothing is pushed to the
     * network view.
     */
    private ImageView.ScaleType mScaleType = null;

    public ManagerControlledDownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyScaleType() {
        // When fitXY is set, FIT_XY goes through this class's setScaleType, which also stores it
        // in mScaleType, so later non-fitXY calls keep using FIT_XY.
        if (ScaleConfig.fitXY) {
            setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            setScaleType(mScaleType);
        }
    }

    private void applyScaleTypeToNetworkView() {
        if (getNetworkImageView() != null && mScaleType != null) {
            getNetworkImageView().setScaleType(mScaleType);
        }
    }

    @Override
    protected void onPrepareDisplay() {
        applyScaleType();
        super.onPrepareDisplay();
    }

    public void loadImage(LoadListener mLoadListener, com.ixvevel.np.android.volley.toolbox.ImageRequestProvider dataListener) {
        // The last argument is true only when the PermissionManager instance reports that it is
        // not restricted.
        super.startLoading(NetworkHelper.getImageLoader(getContext()), mLoadListener, dataListener,
                !PermissionManager.getInstance(getContext()).isRestricted());
    }

    @Override
    public void onClick(View v) {
        // Clicks reach the parent handler only while NetworkManager reports a connection;
        // otherwise the session's no-network message is shown.
        if (NetworkManager.getInstance().isConnected()) {
            super.onClick(v);
        } else {
            AppUtils.showMessage(v.getContext(), SessionManager.getInstance(v.getContext()).getNoNetworkMessage());
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        applyScaleTypeToNetworkView();
    }
}
