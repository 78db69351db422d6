package profile;

import com.truecaller.android.sdk.TrueProfile;

import org.json.JSONObject;

import callback.LoginCallback;
import registry.Registry;
import request.TrueCallerRequest;
import util.ResultFactory;

/**
 * Gets the sign-in server's answer to a Truecaller profile. The answer, or a failed request, is
 * reported to the callback registered as "TrueCallerLoginCb"; either way the screen is then closed.
 */
public class ProfileCallback implements TrueCallerRequest.Listener, TrueCallerRequest.ErrorListener {

    public interface Listener {
        void onCancel();
    }

    private final Listener listener;

    public ProfileCallback(Listener listener, TrueProfile trueProfile) {
        // the profile's signed parts are already in the request's body
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");
        if (callback != null) callback.onSuccess(response);
        listener.onCancel();
    }

    @Override
    public void onErrorResponse(Exception error) {
        LoginCallback callback = (LoginCallback) Registry.get("TrueCallerLoginCb");
        if (callback != null) callback.onFailure(ResultFactory.createError(4000, "SERVER_ERROR"));
        listener.onCancel();
    }
}
