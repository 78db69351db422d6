/*
 * Callback for a sign-in request: an error, a needed login, or a needed account crosswalk.
 */
package ssocallbacks;

import sdkerrors.SdkExceptionDto;
import ssodata.CrossWalkDto;
import ssodata.LoginDto;

/** Answers a sign-in request. */
public interface SsoCallbacks {
    void onSsoError(SdkExceptionDto error);

    void onLoginRequired(LoginDto dto);

    void onCrossWalkRequired(CrossWalkDto dto);
}
