package com.mibefen.sdk.engine.adformat;

/** The format of a scanned ad. */
public enum AdFormat {
    REWARDED
}
