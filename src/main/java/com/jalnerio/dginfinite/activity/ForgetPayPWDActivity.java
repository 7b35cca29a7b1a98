/*
 * Runs the screen for resetting the payment password. On creation it reads a stored id-card flag.
 * If the flag is "true", both action rows are disabled. Otherwise a stored verification-code tag
 * decides the wait row's state and whether to ask the server for reset-time data. Every request
 * goes through ForgetPayPWDCallBack and reports back to mHandle, which closes the progress dialog
 * before acting on the result. A result can start the countdown, prompt for an SMS code, or open
 * SetPayPwdActivity. The fields time, timer and idcard are shared across these calls, so the
 * handler depends on earlier steps having set them.
 */
package com.jalnerio.dginfinite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.ForgetPayPWDCallBack;
import com.jalnerio.dginfinite.db.ForgetPayPWDSharedPrefs;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.model.Dialog_Wait;
import com.jalnerio.dginfinite.model.ProgressDialogManage;
import com.lidroid.xutils.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPayPWDActivity extends BaseActivity2 
implements Dialog_Wait.onDialogOKClickListener,View.OnClickListener {

	private static String TAG = "ForgetPayPWDActivity";
	private EditText code_textV;
	private Button submit_btn,mBtnLeft;
	private LinearLayout bindnow_llayout,wait_llayout;
	/**
	 * Remaining wait in milliseconds; set by ParseData or the code-sent branch, and read by
	 * CountdownTimer as its total length.
	 */
	private Long time;
	private TextView bar_title ;
	private Context mContext;
	/**
	 * Holds the id number from the last submitID call, so the success branch can pass it to
	 * SetPayPwdActivity.
	 */
	private String idcard;
	private TextView wait_textV;
	private ForgetPayPWDSharedPrefs fSP;
	private ProgressDialogManage dialogM;
	private Dialog_Wait dialog;
	/**
	 * At most one countdown runs at a time; it is replaced in CountdownTimer and cancelled in
	 * onDestroy.
	 */
	private CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this,R.layout.forgetpaypwd);
		mContext = this;
		findViews();
		Init();
		BindListener();
	}
	
	private void BindListener() {
		// Registers for the OK callback of Dialog_Wait, which arrives in onOk; dialog must be
		// built in Init before this runs.
		dialog.registerListener(this);
		mBtnLeft.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		bindnow_llayout.setOnClickListener(this);
		wait_llayout.setOnClickListener(this);
	}
	private void findViews() {
		mBtnLeft = (Button) findViewById(R.id.bar_back);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		bindnow_llayout = (LinearLayout) findViewById(R.id.bindnow_llayout);
		code_textV = (EditText) findViewById(R.id.code_textV);
		wait_llayout = (LinearLayout) findViewById(R.id.wait_llayout);
		bar_title = (TextView) findViewById(R.id.bar_title);
		wait_textV = (TextView) findViewById(R.id.wait_textV);
	}

	private void Init() {
		fSP = new ForgetPayPWDSharedPrefs(this);
		dialogM = new ProgressDialogManage(this);
		dialog = new Dialog_Wait(ForgetPayPWDActivity.this);
		// 2-1 设置标题
		bar_title.setText(getResources().getString(
				R.string.forgetpaypwd));
		// 2-2设置身份证绑定条
		IsBindID();
		
	}
	/**
	 * @function:判断是否绑定身份证
	 */
	private void IsBindID() {
		// Only the exact string "true" counts as bound; any other stored value goes down the
		// verification-code path.
		boolean hasID	= new UserSharedPrefs(this).getIdcardflag().equals("true");
		if(hasID){
			bindnow_llayout.setEnabled(false);
			wait_llayout.setEnabled(false);
		}else{
			//显示请求的验证码状态tag
			InitBasedonVcodeTag();
		}
	}
	
	/**
	 * @function:获取重置时间
	 */
	private void GetTime(){
		if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
		}else{
			dialogM.CreateDialog(null, getResources().getString(R.string.syntime));
			RequestParams params = new RequestParams();
			new ForgetPayPWDCallBack(mContext).queryResetPaypasswordTime(params, mHandle );
		}
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//显示请求的验证码状态tag
		InitBasedonVcodeTag();
	}
	
	/**
	 * @function: 通过获取验证码的状态tag，来设置显示在界面上的状态
	 */
	private void InitBasedonVcodeTag(){
		
		String vcodeTag = fSP.getVcodeTag() ;
		// Tag "0" only enables the wait row. Tags "1" and "2" set the label and also fetch the
		// reset time, so the countdown can be restored. Any other value leaves the views
		// unchanged.
		if(vcodeTag.equals("0")){
			wait_llayout.setEnabled(true);
		}else if(vcodeTag.equals("1")){
			wait_textV.setText("请耐心等待");
			wait_llayout.setEnabled(false);
			GetTime();
		}else if(vcodeTag.equals("2")){
			wait_textV.setText("重发验证码");
			wait_llayout.setEnabled(true);
			GetTime();
		}
	}
	
	
	
	@Override
	protected void onDestroy(){
		// Cancelled here so that pending onTick calls stop updating views of a destroyed activity.
		if(timer != null) timer.cancel();
		super.onDestroy();
	}
	/**
	 * @function:提交身份证号
	 */
	private void submitID(){
		if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
		}else{
			idcard = code_textV.getText().toString().trim();
			// Accepts 15 to 18 characters: a digit 1-9, then 13 to 16 digits, then one letter or
			// digit. For example, 1 + 13 + 1 = 15 and 1 + 16 + 1 = 18; matches() requires the
			// whole string to fit.
			Pattern pattern = 
					Pattern.compile("[1-9]\\d{13,16}[a-zA-Z0-9]{1}");
			Matcher matcher = pattern.matcher(idcard);
			if (!matcher.matches()) {
				toast(getResources().getString(R.string.idcarddformat));
			}else{
				dialogM.CreateDialog(null, getResources().getString(R.string.chechcode));
				RequestParams params = new RequestParams();
				params.addBodyParameter("idcard", idcard);
				new ForgetPayPWDCallBack(mContext).sendIdcardMsgCodeHasBind( params,mHandle );
			}
		}
	}
	
	
	/**
	 * @function:解析接收到的重发时间，并在界面显示
	 */
	protected void ParseData(String data) {
		// Expects at least two comma-separated numbers. Time is 24 h minus (end - start), in
		// milliseconds; for example, start 1000 and end 3601000 give 86400000 - 3600000 =
		// 82800000, which is 23 hours. Once 24 h or more have passed, time is <= 0 and the user is
		// asked to request a code instead.
		String startT = data.split(",")[0];
		String endT = data.split(",")[1];
		time = 24*60*60*1000+ Long.valueOf(startT)-Long.valueOf(endT);
		if (time <= 0) {
			CreateDialog();
		} else{
			CountdownTimer();
		}
	}
	/**
	 * @function:提示用户是否获取短信验证码
	 */
	private void CreateDialog() {

		// Confirming sends the no-bind code request, whose success reply sets tag "1" and starts a
		// 24-hour countdown; cancelling does nothing.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("是否获取短信验证码")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
						}else{
							dialogM.CreateDialog(null, getResources().getString(R.string.chechcode));
							 RequestParams params = new RequestParams();
							 new ForgetPayPWDCallBack(mContext).sendIdcardMsgCodeNoBind(params,mHandle );
							
						}
					
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
			alertDialog.show();
		
	}

	/**
	 * @function:接收Dialog的确认回调，更新重置时间
	 */
	@Override
	public void onOk() {
		// Called when the Dialog_Wait opened from the wait row is confirmed; a successful reply
		// opens SetPayPwdActivity for a result.
		if(!hasNetBeforeCall()){toast(getResources().getString(R.string.has_no_net));
		}else{
			dialogM.CreateDialog(null, getResources().getString(R.string.wait));
			RequestParams params = new RequestParams();
			new ForgetPayPWDCallBack(this).updateResetPaypasswordTime(params, mHandle );
		}
	}
	/**
	 * @function:显示倒计时
	 */
	private void CountdownTimer() {
		// Cancelling first keeps two timers from writing to the same label.
		if(timer != null) timer.cancel();
		// A 60000 ms interval gives one tick per minute, matching the hours:minutes display.
		timer = new CountDownTimer(time,60000){

			@Override
			public void onTick(long millisUntilFinished) {
				wait_llayout.setEnabled(false);
				// For example, 82800000 ms is 82800 s, or 1380 min, so the label shows 23 hours
				// and 1380 % 60 = 0 minutes, i.e. "23:0". Minutes are not zero-padded.
				wait_textV.setText("剩余时间"+millisUntilFinished/1000/60/60 + ":" + millisUntilFinished/1000/60%60);
				wait_textV.setTextColor(getResources().getColor(R.color.red));
			}

			@Override
			public void onFinish() {
				wait_textV.setText(getResources().getString(R.string.hint_user_resend));
				wait_llayout.setEnabled(true);
			}
		};
		timer.start();
	}
	
	private Handler mHandle = new Handler(){
		 
		 @Override
         public void handleMessage(Message msg){
         	super.handleMessage(msg);
         	Bundle b = msg.getData();

 			// Closed before the switch, so every reply ends the wait dialog whether or not it
 			// succeeded.
 			dialogM.CancelDialog();
			switch (msg.what) {
			//重发时间请求
			case 1996750918:
				// In each branch, code 1 is success, code 0 shows the no-network toast, and any
				// other code shows the server's message.
				if(b.getInt("code")==1){
					
					String data = b.getString("data");
					ParseData(data);
					
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
			case 1996750919:
				if(b.getInt("code")==1){
					Intent intent3 = new Intent(ForgetPayPWDActivity.this,SetPayPwdActivity.class);
					intent3.putExtra("idcard", idcard);
					startActivity(intent3);
					
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
			case 1996750920:
				if(b.getInt("code")==1){
					Intent intent = new Intent(ForgetPayPWDActivity.this,SetPayPwdActivity.class);
					// Request code 0; onActivityResult ignores the code and result and only
					// reloads the tag state.
					startActivityForResult(intent, 0);
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
			//获取验证码
			case 1996750921:
				if(b.getInt("code")==1){
					// The tag is written between openEditor and closeEditor. Storing "1" makes
					// later launches re-fetch the reset time and resume the countdown.
					fSP.openEditor();
					fSP.setVcodeTag("1");
					fSP.closeEditor();
					// 24 × 60 × 60 × 1000 = 86400000 ms, a full day counted from the code being
					// sent.
					time = 24*60*60*1000l;
					CountdownTimer();
				}else if(b.getInt("code")==0)
					toast(getResources().getString(R.string.has_no_net));
				else
					toast(b.getString("message"));
				break;
         	
			}
         }
         
     };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back:
			finish();// finish Activity
			break;
		case R.id.submit_btn:
			submitID();
			break;
		case R.id.bindnow_llayout:
			break;
		case R.id.wait_llayout:
			// Only opens the confirmation dialog; the actual request happens in onOk.
			dialog.createDialog();
			break;
		}
	}
	
}
