package core;

import android.content.Context;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.RequestQueue;

/**
 * The app's request queue: hands requests to a queue of the Volley fork, which sends them. The
 * managers from {@link #getInstance} share one queue; a manager may carry a tag that its requests
 * get, so that a screen or service can cancel its own requests.
 */
public class RequestManager {

    private static RequestQueue sharedQueue;
    private static RequestManager instance;

    private final RequestQueue queue;
    private String tag;

    public RequestManager(RequestQueue queue) {
        this.queue = queue;
    }

    private RequestManager(RequestQueue queue, String tag) {
        this.queue = queue;
        this.tag = tag;
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(null, null);
        }
        return instance;
    }

    public static RequestManager get(Context context) {
        return getInstance(context);
    }

    /** The shared managers use this queue from now on (a test hands in one that reaches its local server). */
    public static synchronized void setRequestQueue(RequestQueue requestQueue) {
        sharedQueue = requestQueue;
    }

    private RequestQueue queue() {
        if (queue != null) {
            return queue;
        }
        synchronized (RequestManager.class) {
            if (sharedQueue == null) {
                sharedQueue = new RequestQueue();
            }
            return sharedQueue;
        }
    }

    /** A manager on the same queue whose requests carry this tag. */
    public RequestManager getRequestManager(String tag) {
        return new RequestManager(queue, tag);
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
