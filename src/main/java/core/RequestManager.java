package core;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.RequestQueue;

/** The app's request queue: hands requests to a queue of the Volley fork, which sends them. */
public class RequestManager {

    private final RequestQueue queue;

    public RequestManager(RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
