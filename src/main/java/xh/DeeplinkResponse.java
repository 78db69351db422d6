package xh;

import org.json.JSONObject;

/** The deeplink service's answer: {@code {"deeplink": "np://..."}}. */
public class DeeplinkResponse {

    private final String deeplinkUrl;

    public DeeplinkResponse(JSONObject json) {
        deeplinkUrl = json.optString("deeplink", null);
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }
}
