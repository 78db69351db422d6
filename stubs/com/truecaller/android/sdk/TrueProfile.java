// Stand-in for the Truecaller SDK (com.truecaller.android.sdk), which no registry here serves:
// a shared profile, with the signed payload that the sign-in server checks.
package com.truecaller.android.sdk;

public class TrueProfile {

    public String payload;
    public String signature;

    public TrueProfile(String payload, String signature) {
        this.payload = payload;
        this.signature = signature;
    }
}
