/*
 * Sends HTTP requests through the xUtils client and, for requestWithAutoLogin, logs in again and
 * replays the request when the server fails it with code 901. requestWithAutoLogin puts the
 * JSESSIONID cookie from the "user" preferences and a timestamp "s" on the params, then sends with
 * AutRequestCallBack. A 901 there calls doLogin, and its LoginRequestCallBack stores the new
 * sessionId and calls requestWithAutoLogin again with the same url, method, params and caller
 * callback. The index field counts these logins on this instance and ends the loop. The request
 * overloads skip all of this and forward results through CommonRequestCallBack.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.model.SimpleNetObject;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpCallback {
    /**
     * Bound by requestWithAutoLogin to the "user" preferences; doLogin and LoginRequestCallBack
     * read it, so requestWithAutoLogin must run on this instance first.
     */
    private SharedPreferences userPreferences;
    /**
     * Logins in the current chain. Example: send at 0, 901, login, index 1, resend; 901 again,
     * login, index 2, and the next call fails instead of sending. Cleared whenever the caller's
     * callback gets its final result.
     */
    private int index = 0;

    /**
     * Uses the stored phone and password, or empty strings if none are saved, and passes the
     * original request's details on so the login callback can replay it.
     */
    public void doLogin(final String orgUrl, final HttpMethod method,
                        final RequestParams params, final Context context, final RequestCallBack<String> callback) {
        String url = new StringBuilder().append(Constants.HOST_URL)
                .append("/commonUser/login?").toString();
        RequestParams params1 = new RequestParams();
        String username = userPreferences.getString("phone", "");
        String pwd = userPreferences.getString("password",
                "");
        params1.addBodyParameter("username", username);
        params1.addBodyParameter("password", pwd);
        HttpUtil.getHttpUtils().send(HttpMethod.POST, url, params1,
                new LoginRequestCallBack(orgUrl, method, params, callback, context));
    }
    /**
     * The caller's params are edited in place, so the same object carries the refreshed session id
     * into each replay.
     */
    public void requestWithAutoLogin(final String url, final HttpMethod method,
                                     final RequestParams params, final RequestCallBack<String> callback,
                                     final Context context) {
        userPreferences = context.getSharedPreferences("user", 0);
        String cookieValue = null;
        boolean cookie = false;
        List<RequestParams.HeaderItem> lstHeaders = params.getHeaders();
        if (lstHeaders != null && lstHeaders.size() > 0) {

            for (int j = 0; j < lstHeaders.size(); j++) {
                RequestParams.HeaderItem header = lstHeaders.get(j);

                if ("Cookie".equalsIgnoreCase(header.header.getName())) {

                    cookie = true;
                    cookieValue = header.header.getValue();
                }

            }

        }
        String userJsessionId = userPreferences.getString("sessionId", "");
        // An existing Cookie header is only changed when it already mentions JSESSIONID; one
        // without it is sent unchanged.
        if (cookie == true) {
            if (cookieValue.indexOf("JSESSIONID") >= 0) {

                // Matches an id of exactly 32 word characters. Example: "lang=en;JSESSIONID=" plus
                // 32 letters becomes "lang=en;JSESSIONID=" plus the stored sessionId. A shorter id
                // does not match, so a second ";JSESSIONID=..." is appended instead.
                Pattern pat = Pattern.compile("JSESSIONID=(\\w{32})");

                Matcher matcher = pat.matcher(cookieValue);
                if (matcher.find()) {
                    cookieValue = matcher.replaceAll("JSESSIONID=" + userJsessionId);
                } else {
                    cookieValue = cookieValue + ";JSESSIONID=" + userJsessionId;
                }

                // setHeader replaces the earlier Cookie header instead of adding a second one.
                params.setHeader("Cookie", cookieValue);
            }
        } else {

            // With no Cookie header, one is built from the stored sessionId, which is empty before
            // any login.
            params.addHeader("Cookie", "JSESSIONID=" + userPreferences.getString("sessionId", ""));
        }
        // Either branch adds the current time in milliseconds as "s", in the query string for GET
        // and in the body for POST; other methods get no "s".
        if (params.getQueryStringParams() != null && params.getQueryStringParams().indexOf("s") < 0) {
            if (method == HttpMethod.GET) {
                params.addQueryStringParameter(
                        "s",
                        new StringBuilder().append(new Date().getTime())
                                .toString());
            } else if (method == HttpMethod.POST) {
                params.addBodyParameter(
                        "s",
                        new StringBuilder().append(new Date().getTime())
                                .toString());
            }
        } else {
            if (method == HttpMethod.GET) {
                params.addQueryStringParameter(
                        "s",
                        new StringBuilder().append(new Date().getTime())
                                .toString());
            } else if (method == HttpMethod.POST) {
                params.addBodyParameter(
                        "s",
                        new StringBuilder().append(new Date().getTime())
                                .toString());
            }
        }
        // Once two logins have been counted, the caller gets HttpException 901 "session expired"
        // and index is cleared for the next request.
        if (index < 2) {

            HttpUtil.getHttpUtils().send(method, url, params,
                    new AutRequestCallBack(url, method, params, callback,
                            context));
        } else {
            index = 0;
            callback.onFailure(new HttpException(901, "session expired"), "session expired");
        }
    }



    /**
     * Pass-through: no cookie, timestamp or re-login handling, so a 901 reaches the caller like
     * any other failure.
     */
    public void request(String url, HttpMethod method, RequestParams params,
                        RequestCallBack<String> callback, final Context context) {
        HttpUtil.getHttpUtils().send(method, url, params,
                new CommonRequestCallBack(callback, context));
    }

    public void request(String url, HttpMethod method, RequestParams params,
                        RequestCallBack<String> callback,String charset,
                        final Context context) {
        // The charset is set on the instance returned by HttpUtil.getHttpUtils() before sending,
        // so this response is decoded with it.
        HttpUtils httpUtils=HttpUtil.getHttpUtils();
        httpUtils.configResponseTextCharset(charset);
        httpUtils.send(method, url, params,
                new CommonRequestCallBack(callback, context));
    }


    /**
     * Only the five-argument constructor keeps url, method and params, which doLogin needs to
     * replay the request.
     */
    public class AutRequestCallBack extends RequestCallBack<String> {

        private Context context;
        private String orgUrl;
        private HttpMethod method;
        private RequestParams params;
        private RequestCallBack<String> callback;
        public AutRequestCallBack(){
        }


        public AutRequestCallBack(RequestCallBack<String> responseCallback,
                                  Context context) {
            this.callback = responseCallback;
            this.context = context;
        }
        public AutRequestCallBack(String orgUrl, HttpMethod method,
                                  RequestParams params, RequestCallBack<String> responseCallback,
                                  Context context) {
            this.callback = responseCallback;
            this.context = context;
            this.orgUrl = orgUrl;
            this.method = method;
            this.params = params;
        }
        @Override
        public void onFailure(HttpException error, String msg) {

            // Code 901 starts a login instead of being reported; the caller hears nothing until
            // the chain ends.
            if (error.getExceptionCode()==901){
                doLogin(orgUrl, method, params, context, callback);
            }else {
                index = 0;
                callback.onFailure(error, msg);
            }
        }
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            index = 0;
            callback.onSuccess(response);
        }

    }

    public class LoginRequestCallBack extends
            RequestCallBack<String> {

        private Context context;
        private HttpMethod method;
        private String orgUrl;
        private RequestParams params;
        private RequestCallBack<String> callback;
        public LoginRequestCallBack() {
        }
        public LoginRequestCallBack(String orgUrl, HttpMethod method,
                                    RequestParams params, RequestCallBack<String> responseCallback,
                                    Context context) {
            this.callback = responseCallback;
            this.context = context;
            this.orgUrl = orgUrl;
            this.method = method;
            this.params = params;
        }
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            Log.e("登录", "登录失败");
            index = 0;
            callback.onFailure(arg0, arg1);
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            // A reply that is not JSON, or parses to null, ends the chain here without reaching
            // the caller's callback or LoginActivity.
            if (JsonUtil.isJson(arg0, context)) {
                SimpleNetObject sno = new Gson().fromJson(arg0.result,
                        SimpleNetObject.class);
                if (sno != null) {
                    if (sno.getResult() == 1) {
                        SharedPreferences.Editor editor = userPreferences.edit();
                        JSONObject json1;
                        try {
                            // The data is turned back into text and reparsed to read sessionId and
                            // ssid. If either is missing, the exception is only printed, nothing
                            // is committed, and the request is still replayed with the old
                            // sessionId.
                            json1 = new JSONObject(sno.getData().toString());
                            editor.putString("sessionId", json1
                                    .getString("sessionId"));
                            editor.putString("ssid", json1.getString("ssid"));
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Counted before the replay, so the index < 2 check in
                        // requestWithAutoLogin sees this login.
                        index = index + 1;

                        requestWithAutoLogin(orgUrl, method, params, callback,
                                context);

                    } else {
                        // Any result other than 1 opens LoginActivity, and the caller's callback
                        // is not called on this path.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }


    /**
     * Forwards success and failure to the caller's callback unchanged; both request overloads use
     * it.
     */
    public class CommonRequestCallBack extends
            RequestCallBack<String> {

        private Context context;
        private HttpMethod method;
        private String orgUrl;
        private RequestParams params;
        private RequestCallBack<String> callback;
        public CommonRequestCallBack() {
        }
        public CommonRequestCallBack(RequestCallBack<String> responseCallback,
                                     Context context) {
            this.callback = responseCallback;
            this.context = context;
        }
        public CommonRequestCallBack(String orgUrl, HttpMethod method,
                                     RequestParams params, RequestCallBack<String> responseCallback,
                                     Context context) {
            this.callback = responseCallback;
            this.context = context;
            this.orgUrl = orgUrl;
            this.method = method;
            this.params = params;
        }
        @Override
        public void onFailure(HttpException error, String msg) {
            callback.onFailure(error, msg);
        }
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            callback.onSuccess(response);
        }

    }
}
