package hh;

import model.RequestParams;

/** The result of a sections/master-feed fetch (the members the widget uses; issue 7 owns the rest). */
public class AdFetchResult {

    private final RequestParams requestParams;

    public AdFetchResult(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }
}
