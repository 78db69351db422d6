package ssocallbacks;

import sdkerrors.SdkExceptionDto;
import ssodata.LoginDto;

/** Answers a sign-in operation such as a logout. */
public interface SsoResultCallback {
    void onResponse(LoginDto dto);

    void onFailure(SdkExceptionDto error);

    void onSuccess();
}
