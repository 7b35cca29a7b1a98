/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP over this instance's own DefaultHttpClient (its cookie store keeps the cookies the responses set).
 * send() runs the request on a background thread and calls back on the main thread: status < 300 is a success
 * with the body decoded as text, any other status a failure whose code is the status, and no response code 0.
 * 301 and 302 are followed with a GET to the Location.
 */
public class HttpUtils {

    private static final int MAX_REDIRECTS = 10;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
    private String responseTextCharset = "UTF-8";

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        configTimeout(connTimeout);
    }

    /** Sets the connect and the read timeout, in ms. */
    public HttpUtils configTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        return this;
    }

    /** The charset response bodies are decoded with (UTF-8 unless set). */
    public HttpUtils configResponseTextCharset(String charset) {
        responseTextCharset = charset;
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String charset = responseTextCharset;
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                final HttpResponse response = execute(method, url, params);
                final int status = response.getStatusLine().getStatusCode();
                final byte[] body = read(response);
                if (status < 300) {
                    final ResponseInfo<T> info = new ResponseInfo<T>(response, (T) new String(body, charset));
                    main.post(() -> {
                        // onLoading comes once, after the whole body is in, with the body length
                        // as both total and current. xUtils reports progress repeatedly as the
                        // body streams in.
                        callBack.onLoading(body.length, body.length, false);
                        callBack.onSuccess(info);
                    });
                } else {
                    final String reason = response.getStatusLine().getReasonPhrase();
                    main.post(() -> callBack.onFailure(new HttpException(status, reason), reason));
                }
            } catch (IOException | RuntimeException e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }
        });
        return new HttpHandler<T>();
    }

    /** Runs a request on the calling thread; a status of 300 or more throws with the status as the code. */
    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        HttpResponse response;
        byte[] body;
        try {
            response = execute(method, url, null);
            body = read(response);
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        }
        int status = response.getStatusLine().getStatusCode();
        if (status >= 300) {
            throw new HttpException(status, response.getStatusLine().getReasonPhrase());
        }
        return new ResponseStream(body, responseTextCharset);
    }

    /**
     * Each call makes one attempt per redirect hop and caches nothing. xUtils retries a failed
     * request, three times unless configured otherwise, and answers repeated GETs from its HTTP
     * cache until the cached entry expires.
     */
    private HttpResponse execute(HttpMethod method, String url, RequestParams params) throws IOException {
        Request request = new Request(method.name(), uri(url, params));
        if (params != null) {
            if (params.getHeaders() != null) {
                for (RequestParams.HeaderItem item : params.getHeaders()) {
                    if (item.overwrite) {
                        request.setHeader(item.header);
                    } else {
                        request.addHeader(item.header);
                    }
                }
            }
            request.setEntity(params.getEntity());
        }
        HttpResponse response = httpClient.execute(request);
        URI current = request.getURI();
        for (int i = 0; i < MAX_REDIRECTS; i++) {
            int status = response.getStatusLine().getStatusCode();
            Header location = response.getFirstHeader("Location");
            if ((status != 301 && status != 302) || location == null) {
                break;
            }
            EntityUtils.consume(response.getEntity());
            current = current.resolve(location.getValue());
            response = httpClient.execute(new HttpGet(current));
        }
        return response;
    }

    private static byte[] read(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
    }

    /** The url with the query values appended to any query it already has. */
    private static URI uri(String url, RequestParams params) throws IOException {
        if (params != null && params.getQueryStringParams() != null) {
            String query = URLEncodedUtils.format(params.getQueryStringParams(), params.getCharset());
            if (url.indexOf('?') < 0) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
            url += query;
        }
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            URL u = new URL(url);
            try {
                return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(),
                        u.getRef());
            } catch (URISyntaxException e2) {
                throw new IOException(e2);
            }
        }
    }

    /** A request of any method that may carry a body, GET included. */
    private static final class Request extends HttpEntityEnclosingRequestBase {
        private final String method;

        Request(String method, URI uri) {
            this.method = method;
            setURI(uri);
        }

        @Override
        public String getMethod() {
            return method;
        }
    }
}
