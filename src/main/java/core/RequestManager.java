package core;

import android.content.Context;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.RequestQueue;

/**
 * Sends the app's requests through one shared Volley {@link RequestQueue}. A manager may carry a tag
 * that its requests get, so that a screen or service can cancel its own requests.
 */
public class RequestManager {

    private static RequestQueue queue;
    private static RequestManager instance;

    private String tag;

    private RequestManager(String tag) {
        this.tag = tag;
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(null);
        }
        return instance;
    }

    public static RequestManager get(Context context) {
        return getInstance(context);
    }

    /** Uses this queue from now on (a test hands in one whose client reaches its local server). */
    public static synchronized void setRequestQueue(RequestQueue requestQueue) {
        queue = requestQueue;
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue();
        }
        return queue;
    }

    /** A manager whose requests carry this tag. */
    public RequestManager getRequestManager(String tag) {
        return new RequestManager(tag);
    }

    public RequestManager newQueue(String tag) {
        return getRequestManager(tag);
    }

    public RequestManager setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public <T> Request<T> add(Request<T> request) {
        if (tag != null) {
            request.setTag(tag);
        }
        return queue().add(request);
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return add(request);
    }

    /** Cancels the pending requests of this manager's tag. */
    public void cancelAll() {
        queue().cancelAll(tag);
    }
}
