/*
 * Asks the pay server to delete an order and reports the outcome to a Handler as a Message.
 * deleteorder sends the caller's params through BasePayHttpCallback.requestWithAutoLogin, so an
 * expired pay session is re-established and the call replayed before any answer arrives. Every
 * outcome sends exactly one Message with what 1996750904 and a Bundle whose "code" is the server's
 * result, or 0 on any failure.
 */
package com.jalnerio.dginfinite.callback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDealCallBack {
    private Context mContext;
    private String TAG="BillDealCallBack";
    /**
     * The context is used by JsonUtil.isJson and handed on for the pay preferences and re-login.
     */
    public BillDealCallBack(Context ctx){
        mContext=ctx;
    }

    public void deleteorder(RequestParams params, final Handler handler) {
        String url = new StringBuilder().append(Constants.PAY_URL)
                .append("/user/deleteorder").toString();
        // A fresh BasePayHttpCallback is made for each call, so its login counter starts at 0 for
        // every deletion.
        BasePayHttpCallback http = new BasePayHttpCallback();
        http.requestWithAutoLogin(url, HttpMethod.POST, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e(TAG, arg0.result);
                        if (JsonUtil.isJson(arg0, mContext)) {
                            try {
                                // code copies the server's integer "result" and message its
                                // "message". If "message" is absent or "result" is not an int, a
                                // JSONException skips this send and the catch reports code 0
                                // instead.
                                JSONObject json = new JSONObject(arg0.result);
                                Bundle bundle = new Bundle();
                                bundle.putInt(
                                        "code",
                                        json.getInt("result"));
                                bundle.putString("message",
                                        json.getString("message"));
                                json.getInt("result");
                                Message m = new Message();
                                m.what = 1996750904;
                                m.setData(bundle);
                                handler.sendMessage(m);
                                Log.e(TAG, json.getString("message"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Bundle bundle = new Bundle();
                                bundle.putInt("code", 0);
                                Message m = new Message();
                                m.what = 1996750904;
                                m.setData(bundle);
                                handler.sendMessage(m);
                            }

                        } else {
                            // A non-JSON reply is reported as code 0 with no message.
                            Bundle bundle=new Bundle();
                            bundle.putInt(
                                    "code",
                                    0);
                            Message m = new Message();
                            m.what = 1996750904;
                            m.setData(bundle);
                            handler.sendMessage(m);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        // Transport errors and failures passed on by BasePayHttpCallback,
                        // including the capped re-login, all arrive here and are reported as code
                        // 0.
                        Bundle bundle=new Bundle();
                        bundle.putInt(
                                "code",
                                0);
                        Message m = new Message();
                        m.what = 1996750904;
                        m.setData(bundle);
                        handler.sendMessage(m);
                        Log.e(TAG, "注册失败,通信错误");

                    }
                }, mContext);
    }
}
