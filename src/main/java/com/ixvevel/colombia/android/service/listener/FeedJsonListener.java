/*
 * Callback base that receives a feed result as a raw JSON object.
 */
package com.ixvevel.colombia.android.service.listener;

import org.json.JSONObject;

import listeners.BaseListener;

public abstract class FeedJsonListener extends BaseListener {
    
    public abstract void onFeedSuccess(JSONObject jsonObject);
}
