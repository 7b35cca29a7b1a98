/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** A successful response: the decoded body and the response headers. */
public final class ResponseInfo<T> {

    public final T result;
    private final HttpResponse response;

    public ResponseInfo(HttpResponse response, T result) {
        this.response = response;
        this.result = result;
    }

    public Header[] getHeaders(String name) {
        return response.getHeaders(name);
    }
}
