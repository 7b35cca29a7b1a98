/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Query, body and header values of a request. The body is built afresh on every send: form-urlencoded in the
 * charset, or multipart/form-data when a file was added.
 */
public class RequestParams {

    private final String charset;
    private List<HeaderItem> headers;
    private List<NameValuePair> queryStringParams;
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<String> fileNames = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) {
            queryStringParams = new ArrayList<NameValuePair>();
        }
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileNames.add(name);
        files.add(file);
    }

    /** Adds a header beside any of the same name. */
    public void addHeader(String name, String value) {
        header(false, name, value);
    }

    /** Adds a header that replaces the earlier ones of the same name when the request is made. */
    public void setHeader(String name, String value) {
        header(true, name, value);
    }

    private void header(boolean overwrite, String name, String value) {
        if (headers == null) {
            headers = new ArrayList<HeaderItem>();
        }
        headers.add(new HeaderItem(overwrite, name, value));
    }

    /** The headers in the order given, or null when there are none. */
    public List<HeaderItem> getHeaders() {
        return headers;
    }

    /** The query values, or null when there are none. */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public String getCharset() {
        return charset;
    }

    /** The request body, or null when no body value was added. */
    public HttpEntity getEntity() throws IOException {
        if (!files.isEmpty()) {
            return multipart();
        }
        return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, charset);
    }

    private HttpEntity multipart() throws IOException {
        String boundary = "----------" + Long.toHexString(System.nanoTime());
        // The whole body, files included, is read into memory here before the request is sent;
        // xUtils's multipart entity writes the file contents out as the request is sent.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair param : bodyParams) {
            part(out, boundary, "name=\"" + param.getName() + "\"", "text/plain; charset=" + charset);
            out.write(String.valueOf(param.getValue()).getBytes(charset));
            out.write("\r\n".getBytes(charset));
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            part(out, boundary, "name=\"" + fileNames.get(i) + "\"; filename=\"" + file.getName() + "\"",
                    "application/octet-stream");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private void part(ByteArrayOutputStream out, String boundary, String disposition, String type) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(charset));
    }

    public static class HeaderItem {
        public final boolean overwrite;
        public final Header header;

        HeaderItem(boolean overwrite, String name, String value) {
            this.overwrite = overwrite;
            this.header = new BasicHeader(name, value);
        }
    }
}
