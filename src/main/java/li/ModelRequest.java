/*
 * Builds a fresh model object for each response and has JsonModel.respond turn the body into the
 * result, then passes the raw response and the result to the listener.
 */
package li;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;

import network.JsonModel;

/**
 * Fetches a model: the object comes from {@link #createInstance()} (a subclass may preset fields)
 * and reads the JSON body when it is a {@link JsonModel}.
 */
public class ModelRequest<T> extends Request<T> {

    private final Class<T> modelClass;
    private final Response.Listener<T> listener;

    public ModelRequest(Class<T> modelClass, String url, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.modelClass = modelClass;
        this.listener = listener;
    }

    /**
     * Needs a public no-argument constructor; reflection failures are wrapped in
     * IllegalStateException, which parseNetworkResponse catches like any other failure.
     */
    protected T createInstance() {
        try {
            return modelClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any exception from creating or filling the model is reported as a ParseError instead
            // of being thrown from the parse step.
            return JsonModel.respond(createInstance(), response);
        } catch (Exception e) {
            return Response.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(Response<T> response) {
        if (listener != null) {
            listener.onResponse(response, response.getResult());
        }
    }
}
