// Stand-in for Prebid Mobile's OnCompleteListener (the Prebid SDK is not served): told when a
// demand fetch ends.
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
