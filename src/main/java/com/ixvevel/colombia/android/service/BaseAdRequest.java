package com.ixvevel.colombia.android.service;

/** Base of the ad SDK's requests. */
public abstract class BaseAdRequest {
}
