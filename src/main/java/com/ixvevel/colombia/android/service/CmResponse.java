package com.ixvevel.colombia.android.service;

/** A feed of the ad SDK after parsing, handed to FeedListener.onFeedSuccess. */
public class CmResponse {
}
