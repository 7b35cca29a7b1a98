/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.http;

import java.io.IOException;

/** The body of a response from HttpUtils.sendSync. */
public class ResponseStream {

    private final byte[] body;
    private final String charset;

    public ResponseStream(byte[] body, String charset) {
        this.body = body;
        this.charset = charset;
    }

    public String readString() throws IOException {
        return new String(body, charset);
    }
}
