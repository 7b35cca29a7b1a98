/*
 * Logs in to the pay server again and replays a request when it fails with code 901, taking the
 * session from response cookies. requestWithAutoLogin builds the Cookie header from the "userPay"
 * preference set_Cookie, adds a timestamp "s" and sends with AutRequestCallBack. A 901 calls
 * doLogin, and its LoginRequestCallBack saves the login reply's Set-Cookie headers through
 * addHeader and calls requestWithAutoLogin again. The index field counts logins and stops the loop
 * at 2 with a code-0 failure. request is a plain pass-through via CommonRequestCallBack.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class BasePayHttpCallback {
    private static String TAG = "BasePayHttpCallback";
    /**
     * Bound to the "userPay" preferences by requestWithAutoLogin; doLogin and addHeader use it, so
     * requestWithAutoLogin must run first on this instance.
     */
    private SharedPreferences userPayPreferences;
    /**
     * Logins in the current chain: raised by each failed login and each JSON login reply, and
     * cleared when the request succeeds or the cap is hit.
     */
    private int index = 0;




    /**
     * Besides username and password, the login body carries r=android and a millisecond timestamp
     * s.
     */
    public void doLogin(final String orgUrl, final HttpMethod method,
                        final RequestParams params, final Context context, final RequestCallBack<String> callback) {
        String url = new StringBuilder().append(Constants.PAY_URL)
                .append("/login/do?").toString();
        RequestParams params1 = new RequestParams();
        String username = userPayPreferences.getString("phone", "");
        String pwd = userPayPreferences.getString("password",
                "");
        params1.addBodyParameter("username", username);
        params1.addBodyParameter("password", pwd);
        params1.addBodyParameter("r", "android");
        params1.addBodyParameter(
                "s",
                new StringBuilder().append(new Date().getTime()).toString());
        HttpUtil.getHttpUtils().send(HttpMethod.POST, url, params1,
                new LoginRequestCallBack(orgUrl, method, params, callback, context));
    }
    public void requestWithAutoLogin(final String url, final HttpMethod method,
                                     final RequestParams params, final RequestCallBack<String> callback,
                                     final Context context) {
        userPayPreferences = context.getSharedPreferences("userPay", 0);
        Log.e(TAG,"执行本身请求");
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
        // set_Cookie holds a whole Set-Cookie value, such as "JSESSIONID=abc;Path=/", not a bare
        // id, and is used as the full cookie text below.
        String userJsessionId = userPayPreferences.getString("set_Cookie", "");
        if (cookie == true) {
            if (cookieValue.indexOf("JSESSIONID") >= 0) {

                Pattern pat = Pattern.compile("JSESSIONID=(\\w{32})");

                Matcher matcher = pat.matcher(cookieValue);
                if (matcher.find()) {
                    // The whole "JSESSIONID=<32 word chars>" match is replaced by the stored
                    // value. Example: "a=1;JSESSIONID=" plus 32 chars, with stored
                    // "JSESSIONID=xyz;Path=/", becomes "a=1;JSESSIONID=xyz;Path=/". Without a
                    // 32-character id, the stored value is appended directly with no separator.
                    cookieValue = matcher.replaceAll(userJsessionId);
                } else {
                    cookieValue = cookieValue + userJsessionId;
                }

                params.setHeader("Cookie", cookieValue);
            }
        } else {

            // With no Cookie header, the stored value, which is empty before any login, becomes
            // the header.
            params.addHeader("Cookie", userJsessionId);
        }

            // A new millisecond timestamp "s" is added on every pass, including each replay: in
            // the query for GET and in the body for POST.
            if (method == HttpMethod.GET) {
                params.addQueryStringParameter("s", new StringBuilder().append(new Date().getTime()).toString());
            } else if (method == HttpMethod.POST) {
                params.addBodyParameter("s", new StringBuilder().append(new Date().getTime()).toString());
            }




        // Sends until two logins have been counted; after that the caller gets HttpException code
        // 0 and index is cleared.
        if (index < 2) {
                HttpUtil.getHttpUtils().send(method, url, params,
                                    new AutRequestCallBack(url, method, params, callback, context));
        }else{
            Log.e(TAG,"登录失败");
            index = 0;
            callback.onFailure(new HttpException(0, "登录失败"), "登录失败");
        }

    }


    public void request(String url, HttpMethod method, RequestParams params,
                        RequestCallBack<String> callback, final Context context) {
        HttpUtil.getHttpUtils().send(method, url, params,
                new CommonRequestCallBack(callback, context));
    }


    //将header存储到sharepreference
    private void addHeader(Header[] headers){
        // Each header value overwrites set_Cookie in turn until one contains JSESSIONID.
        // set_Cookie therefore ends as that header or, if none has it, the last one, and an empty
        // array leaves the previous value.
        SharedPreferences.Editor editor=userPayPreferences.edit();
        int i;
        for(i=0;i<headers.length;i++){
            String cookie=headers[i].getValue();
            editor.putString("set_Cookie",cookie);
            if(cookie.indexOf("JSESSIONID")>=0){
                break;
            }
        }
        editor.commit();
        // Read back after the commit, so the id is taken from the value just stored.
        editor=userPayPreferences.edit();
        String str=userPayPreferences.getString("set_Cookie","");

        Log.e(TAG,"set_Cookie  保存成功了！");
        // set_Cookie 形如 JSESSIONID=...;...，取出 "JSESSIONID=" 之后到第一个分号之前的值
        int end=str.indexOf(";");
        if(end<0){
            end=str.length();
        }
        // 11 is the length of "JSESSIONID=", so the cut only lands on the id when the value starts
        // with that name. Example: "JSESSIONID=abc;Path=/" gives end 14 and stores "abc"; if the
        // first ";" or the end comes before 11, nothing is stored.
        if(end>=11){
            editor.putString("JSESSIONID",str.substring(11,end));
        }
        editor.commit();
    }


    /**
     * Wraps the caller's callback; only the five-argument form keeps the url, method and params
     * that doLogin needs to replay the request.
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
            // Code 901 starts a login instead of being reported; any other failure goes straight
            // to the caller.
            if (error.getExceptionCode()==901){
                doLogin(orgUrl, method, params, context, callback);
                Log.e(TAG,"执行本身请求后，返回901，执行自动登录");
            }else {
                callback.onFailure(error, msg);
            }
        }
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            callback.onSuccess(response);
            // index is cleared after the caller's onSuccess returns.
            index=0;
        }

    }

    /**
     * Any JSON login reply counts as a successful login here; its cookies are stored and the
     * request is replayed.
     */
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
            Log.e(TAG,"支付服务器登录失败");
            // A failed login is also counted, and the caller is told at once.
            index = index + 1;
            callback.onFailure(arg0, arg1);
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0){

            Log.e(TAG,"执行本身请求后，返回901，执行自动登录后，在执行本身逻辑");
            Log.e(TAG,arg0.result);
            if (JsonUtil.isJson(arg0, context)){

                // Cookies must be saved before the replay, because requestWithAutoLogin reads
                // set_Cookie to build the Cookie header.
                addHeader(arg0.getHeaders("Set-Cookie"));
                index = index + 1;
                requestWithAutoLogin(orgUrl, method, params, callback,
                        context);

            } else {
                // A non-JSON login reply ends the chain with code 0, and the raw body serves as
                // the message.
                callback.onFailure(new HttpException(0, arg0.result), arg0.result);
            }

        }
    }

    /**
     * Forwards both outcomes unchanged for request.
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
