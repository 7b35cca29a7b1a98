/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.http;

/** Stands for one request handed to HttpUtils.send. */
public class HttpHandler<T> {
}
