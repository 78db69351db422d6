package util;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the results that sign-in callbacks get. */
public final class ResultFactory {

    private ResultFactory() {
    }

    /** An error result: {"code": code, "message": message}. */
    public static JSONObject createError(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException e) {
            // put fails only for non-finite numbers
        }
        return error;
    }
}
