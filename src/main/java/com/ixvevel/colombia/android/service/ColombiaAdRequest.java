package com.ixvevel.colombia.android.service;

/** An ad request of the ad SDK. */
public class ColombiaAdRequest extends BaseAdRequest {
}
