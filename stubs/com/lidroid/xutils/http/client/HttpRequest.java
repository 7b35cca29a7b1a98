/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.http.client;

/** Holds the request methods the app uses. */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST here; xUtils's HttpMethod has more.
         */
        GET, POST
    }
}
