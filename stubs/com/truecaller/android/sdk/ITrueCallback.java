// Stand-in for the Truecaller SDK (com.truecaller.android.sdk), which no registry here serves:
// the callback through which a profile request answers.
package com.truecaller.android.sdk;

public interface ITrueCallback {

    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    void onVerificationRequired(TrueError trueError);
}
