/*
 * Callback base that receives a feed result already parsed into a CmResponse.
 */
package com.ixvevel.colombia.android.service.listener;

import com.ixvevel.colombia.android.service.CmResponse;

import listeners.BaseListener;

public abstract class FeedListener extends BaseListener {

    public abstract void onFeedSuccess(CmResponse cmResponse); 
}
