package network;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Fetches a section feed: the response object comes from {@link #createResponse()} and reads the
 * JSON body; the result goes to the listener together with the request.
 */
public class ApiRequest<T> extends Request<T> {

    private final Class<T> responseClass;
    private final Request.ResponseListener listener;

    public ApiRequest(Class<T> responseClass, String url, Request.ResponseListener listener,
                      Request.ErrorListener errorListener) {
        super(url, errorListener);
        this.responseClass = responseClass;
        this.listener = listener;
    }

    protected T createResponse() throws IllegalAccessException, InstantiationException {
        return responseClass.newInstance();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = createResponse();
            if (result instanceof JsonModel) {
                ((JsonModel) result).parse(new JSONObject(new String(response.data, StandardCharsets.UTF_8)));
            }
            return Response.success(result, response);
        } catch (Exception e) {
            return Response.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onResponse(this, response.getResult());
        }
    }
}
