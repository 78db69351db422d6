package callback;

import org.json.JSONObject;

/** Told when a sign-in fails; the error is built by util.ResultFactory. */
public interface LoginCallback {

    void onFailure(JSONObject error);
}
