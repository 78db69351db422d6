package network;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;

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
            return JsonModel.respond(createResponse(), response);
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
