package in.slike.player.v3core.utils;

import wq.a0_2;
import wq.c0_2;
import wq.f_2;

public class OkHttpRequest {

    // Builds a request for the URL and hands the response to the callback
    public void getRequestData(String url, f_2 callback) {
        // A new client is built on every call and is not kept afterward.
        a0_2 okHttpclient = new a0_2();
        c0_2 request = new c0_2.a_2()
                .y(url)
                .b();
        okHttpclient.a(request)
                .y0(callback);
    }

}
