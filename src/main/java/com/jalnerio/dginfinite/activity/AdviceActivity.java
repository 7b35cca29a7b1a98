/*
 * Collects a complaint or advice form and sends it to the server. The radio group keeps type and
 * otype set to the chosen category, and starts on the first one. Tapping submit runs commitAdvice,
 * which checks the required fields and the network and shows a loading dialog. It then passes the
 * request parameters and mHandler to AccountCallback.adviceCommit. MyHandler receives the reply,
 * closes the dialog and shows the result; only a success closes the activity.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.db.GetUserName;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;

//意见建议
public class AdviceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private Button advice_back_btn;//返回按钮
	private TextView advice_finish_tv;//提交按钮
	private RadioGroup advice_radioGroup;//radioGroup
	private EditText advice_title;//意见标题
	private EditText advice_email;//邮箱地址
	private EditText advice_content;
	/**
	 * A new dialog is made for each submit; MyHandler dismisses it.
	 */
	private Dialog progressDialog;//全局等待框
	private static String TAG = "AdviceActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_advice);
		initView();
	}

	public void initView(){
		advice_radioGroup = (RadioGroup)findViewById(R.id.advice_radioGroup);
		advice_back_btn = (Button)findViewById(R.id.advice_back_btn);
		advice_finish_tv = (TextView)findViewById(R.id.advice_finish_tv);
		advice_title = (EditText)findViewById(R.id.advice_title);
		advice_email = (EditText)findViewById(R.id.advice_email);
		advice_content = (EditText)findViewById(R.id.advice_content);

		advice_radioGroup.setOnCheckedChangeListener(this);
		advice_back_btn.setOnClickListener(this);
		advice_finish_tv.setOnClickListener(this);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.advice_back_btn:
				finish();
				break;
			case R.id.advice_finish_tv:
				commitAdvice();
				break;
			default:
				break;
		}

	}
	/**
	 * These defaults match radiobutton1, so a form sent without touching the group uses that
	 * option.
	 */
	int type = 286;
	private String otype = "投诉";
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id keeps the previous selection.
		switch (checkedId) {
			case R.id.radiobutton1:
				type = 286;
				otype = "投诉";
				break;
			case R.id.radiobutton2:
				otype = "咨询";
				type = 284;
				break;
			case R.id.radiobutton3:
				type = 285;
				otype = "建议";
				break;
			case R.id.radiobutton4:
				type = 287;
				otype = "其他";

				break;
			default:
				break;
		}

	}

	//提交建议
	private void commitAdvice(){
		String title = advice_title.getText().toString();
		String email = advice_email.getText().toString();
		String content = advice_content.getText().toString();
		// Title is checked first and then content. Email is never checked, so an empty field is
		// sent as an empty string.
		if(IsEmptyOrNull.isNullOrEmpty(title)){
			toast("请输入建议主题");
		}else if(IsEmptyOrNull.isNullOrEmpty(content)){
			toast("请输入建议内容");
		}else{
			if(!hasNetBeforeCall()){//没有网络
				toast(getResources().getString(R.string.has_no_net));
			}else{//有网络
				progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在提交您的建议...");
				progressDialog.show();//带进度条的等待框
				RequestParams params = new RequestParams();
				params.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				params.addQueryStringParameter("title", title);
				params.addQueryStringParameter("email", email);
				// The phone field is filled from the stored user name, not from the form.
				params.addQueryStringParameter("phone", GetUserName.getUserName(mContext));
				params.addQueryStringParameter("ocontent", content);
				// A millisecond timestamp goes in the body, while the other fields go in the query
				// string.
				params.addBodyParameter("s", new Date().getTime()+"");

				params.addQueryStringParameter("otype",otype);

				// The call returns at once; the outcome comes back later as a message to mHandler.
				new AccountCallback(mContext).adviceCommit(params, mHandler);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		public MyHandler(){
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The dialog closes for any message, so it never stays open whatever the outcome. The
			// null check covers a message that arrives before any submit.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			switch(msg.what){
				// Only this message code is acted on; any other message just closes the dialog.
				case 1996750887:
					// Code 1 means success and closes the form. Code 0 is shown as the no-network
					// message. Any other code shows the server's own message text.
					if(b.getInt("code") == 1){//正确
						toast("提交成功,感谢您的建议");
						finish();
					}else if(b.getInt("code") == 0){//异常
						toast(getResources().getString(R.string.has_no_net));
					}else{
						toast(b.getString("message"));
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * handleMessage can safely touch views and toasts.
	 */
	private MyHandler mHandler = new MyHandler();

	/**
	 * 点击标题左侧
	 */
	@Override
	protected void clickTitleLeft() {
		
	}

	/**
	 * 点击标题右侧
	 */
	@Override
	protected void clickTitleRight() {
		
	}
}
