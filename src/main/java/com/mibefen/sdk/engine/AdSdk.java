package com.mibefen.sdk.engine;

/** The ad networks whose ads MibeFen scans. */
public enum AdSdk {
    GAM
}
