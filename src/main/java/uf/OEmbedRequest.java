package uf;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * GET of an oEmbed endpoint: the answer is a JSON object (its "html" field holds the embed). A body
 * that is not a JSON object gives a ParseError.
 */
public class OEmbedRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;

    public OEmbedRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), response);
        } catch (JSONException e) {
            return Response.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(Response<JSONObject> response) {
        if (listener != null) {
            listener.onResponse(response, response.getResult());
        }
    }
}
