package com.dravenix.netkit.response;

import com.dravenix.netkit.exception.HttpException;

/** Outcome of a request; both methods are called on the main thread. */
public interface ResponseCallback {
    void onSuccess(HttpResponse response);

    void onError(HttpException e);
}
