/*
 * Parses a response body as a JSON object, builds the result by reflection, then passes both the
 * raw response and the result to the listener.
 */
package li;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the deeplink service which app deeplink a content id has. The JSON answer is handed to the
 * response class's {@code (JSONObject)} constructor.
 */
public class DeeplinkRequest<T> extends Request<T> {

    private final Class<T> responseClass;
    private final Response.Listener<T> listener;

    public DeeplinkRequest(Class<T> responseClass, String url, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8 whatever charset the response headers give.
            JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            // The response class needs a public constructor taking one JSONObject; bad JSON, a
            // missing constructor or a constructor that throws all become a ParseError.
            T result = responseClass.getConstructor(JSONObject.class).newInstance(json);
            return Response.success(result, response);
        } catch (Exception e) {
            return Response.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(Response<T> response) {
        // With no listener, a successful result is dropped silently.
        if (listener != null) {
            listener.onResponse(response, response.getResult());
        }
    }
}
