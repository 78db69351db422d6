package com.ixvevel.np.shared.ui.activity;

import ssodata.CrossWalkDto;

/** Request codes of the sign-in screens. */
public final class SsoRequestCodes {
    public static final int CROSS_WALK = 1101;
    public static final int CROSS_WALK_WITH_ACCOUNT = 1102;

    private SsoRequestCodes() {
    }

    /** A crosswalk that carries an account to move has its own code. */
    public static int requestCodeFor(CrossWalkDto dto) {
        return dto == null ? CROSS_WALK : CROSS_WALK_WITH_ACCOUNT;
    }
}
