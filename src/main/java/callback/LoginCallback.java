package callback;

import org.json.JSONObject;

/** Told when a sign-in succeeds (the server's answer) or fails (an error built by util.ResultFactory). */
public interface LoginCallback {

    void onSuccess(JSONObject response);

    void onFailure(JSONObject error);
}
