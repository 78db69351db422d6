// Stand-in for the IMA SDK's AdError (the IMA SDK is not served): an ad error with its kind and
// code.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public enum AdErrorType {LOAD, PLAY}

    private final AdErrorType errorType;
    private final int errorCode;

    public AdError(AdErrorType errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCodeNumber() {
        return errorCode;
    }
}
