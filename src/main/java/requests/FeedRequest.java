package requests;

import com.ixvevel.np.android.volley.Response;

import li.ModelRequest;

/** Fetches a feed and reads it into the model class. */
public class FeedRequest<T> extends ModelRequest<T> {
    public FeedRequest(Class<T> modelClass, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(modelClass, url, listener, errorListener);
    }
}
