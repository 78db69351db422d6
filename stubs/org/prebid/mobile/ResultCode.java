// Stand-in for Prebid Mobile's ResultCode (the Prebid SDK is not served): the outcome of a demand
// fetch.
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS,
    NO_BIDS
}
