/*
 * Collects a six-digit pay password twice from six separate input boxes and posts it to the server
 * through MyWalletCallback only when both entries match. The server reply comes back to MyHandler.
 * The count and payPwd fields carry the first entry across the two taps of the submit button. A
 * reply with code 1 stores the password locally through PayPasswordSharedPrefs and sets
 * hasSetPayPwd. onDestroy always broadcasts that flag under Constants.HAS_SET_PAY_PASSWORD, so
 * receivers learn whether the screen ended with a saved password.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.db.PayPasswordSharedPrefs;
import com.jalnerio.dginfinite.model.PWDInputBox;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.SimUtil;
import com.lidroid.xutils.http.RequestParams;

//设置支付密码
public class SetPayPwdActivity extends BaseActivity{
	private static String TAG="SetPayPwdActivity";

	private Button set_pay_pwd_back_btn;//返回按钮
	private Button submit_btn;//提交支付密码按钮
	
	private EditText code_textV01;
	private EditText code_textV02;
	private EditText code_textV03;
	private EditText code_textV04;
	private EditText code_textV05;
	private EditText code_textV06;
	private TextView hint_textV;
	
	private PWDInputBox inputBox;
	private Dialog progressDialog;
	private MyHandler mHandler=new MyHandler();
	private PayPasswordSharedPrefs ppsp;
	private SimUtil simUtil;
	/**
	 * Step in the two-entry flow: 0 while waiting for the first entry, 1 while waiting for the
	 * confirmation; a mismatch drops it back to 0.
	 */
	private int count=0;
	/**
	 * First entry, kept between the two submits; it is also the value written locally once the
	 * server accepts it.
	 */
	private String payPwd=null;
	/**
	 * Sent as the broadcast extra in onDestroy; stays false unless the save reply carries code 1.
	 */
	private boolean hasSetPayPwd=false;//是否设置了支付密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		initViews();
		BindListener();
		initData();
	}
	
	  /**
     * 初始绑定
     */
    private void initViews(){
    	code_textV01=(EditText) this.findViewById(R.id.code_textV01);
    	code_textV02=(EditText) this.findViewById(R.id.code_textV02);
    	code_textV03=(EditText) this.findViewById(R.id.code_textV03);
    	code_textV04=(EditText) this.findViewById(R.id.code_textV04);
    	code_textV05=(EditText) this.findViewById(R.id.code_textV05);
    	code_textV06=(EditText) this.findViewById(R.id.code_textV06);
    	
    	submit_btn=(Button) findViewById(R.id.submit_btn);
    	set_pay_pwd_back_btn=(Button) findViewById(R.id.set_pay_pwd_back_btn);
    	
    	hint_textV=(TextView) findViewById(R.id.hint_textV);
    }
    
    
    private void BindListener(){
    	submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit_btn_click();
			}
		});
    	
    	 set_pay_pwd_back_btn.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
    }



	private void initData(){
		inputBox=new PWDInputBox(SetPayPwdActivity.this, getWindow());
		inputBox.InitViewListener();
		ppsp=new PayPasswordSharedPrefs(this);
		simUtil=new SimUtil(mContext);
	}
	 /**
     * 根据输入框中的数字，拼接得到密码
     */
    private String getPassword(){
    	// Each box is trimmed before joining, so an empty box shortens the result; e.g. boxes
    	// 1,2,3,empty,5,6 give "12356", length 5, which submit_btn_click rejects.
    	String payPwd=new StringBuilder().append(code_textV01.getText().toString().trim())
    			.append(code_textV02.getText().toString().trim())
    			.append(code_textV03.getText().toString().trim())
    			.append(code_textV04.getText().toString().trim())
    			.append(code_textV05.getText().toString().trim())
    			.append(code_textV06.getText().toString().trim())
    			.toString();
    	return payPwd;
    }
    
    private void clearEdit(){
    	code_textV06.setText("");
    	code_textV05.setText("");
    	code_textV04.setText("");
    	code_textV03.setText("");
    	code_textV02.setText("");
    	code_textV01.setText("");
    }
    
    
    private void savePayPwd(){  	
    	// When offline only a toast is shown; no dialog or request is created.
    	if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		}else {
    	progressDialog=PublishProgressDialog.createLoadingDialog(mContext, "正在保存支付密码...");
    	progressDialog.show();
    	
    	RequestParams params=new RequestParams();
    	params.addBodyParameter("password", payPwd);//密码
    	params.addBodyParameter("deviceid", simUtil.getDeviceid());//设备号
    	params.addBodyParameter("r", "android");
    	
		MyWalletCallback myWalletCallback=new MyWalletCallback(mContext);
		// The result arrives later as a Message on mHandler, which dismisses progressDialog and
		// reads the code from the message data.
		myWalletCallback.savePayPwd(params, mHandler);
		}
    	
    }
    
    
    
    
    
    private void submit_btn_click(){
    	//检测网络
    	if (!hasNetBeforeCall()) {
			// Offline clicks are ignored here without a message.
			return;
		}
    	// Both steps require exactly six characters; a short entry toasts and leaves count
    	// unchanged, so the same step repeats.
    	if(IsEmptyOrNull.isNullOrEmpty(getPassword())||getPassword().length()!=6){
    		toast("请输入6位支付密码");
    		return;
    	}
    	
    	//第一次输入密码
    	if(count==0){
    		payPwd=getPassword();
    		if(!IsEmptyOrNull.isNullOrEmpty(payPwd)&&payPwd.length()==6){	
    			hint_textV.setText("请再次输入");
    			// The same six boxes are emptied so they can take the confirmation entry.
    			clearEdit();
    			count++;
    		}else{toast("请输入6位支付密码");}
    		//第二次输入密码
    	}else{
    		String password=getPassword();
    		// payPwd is non-null here because count only becomes 1 after it has been set to a
    		// six-character value.
    		if(payPwd.equals(password)){
    			savePayPwd();
    		}else{
    			toast("两次密码输入不一致,请重新输入");
				clearEdit();
				hint_textV.setText("请输入六位支付密码");
				// Returns to the first step; e.g. entering 123456 and then 123465 toasts the
				// mismatch, and the next six digits become the new first entry.
				count--;
				payPwd=null;
    		}
    		
    	}
    }
    
    @SuppressLint("HandlerLeak")
	class MyHandler extends Handler{

		public MyHandler() {
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data =msg.getData();
            if(progressDialog!=null){
            	progressDialog.dismiss();
            }
            switch (msg.what) {
			// Message code for the save reply. Code 1 means saved, 0 is shown as the no-network
			// message, and any other value as a save failure.
			case 1996750888://保存支付密码
				if(data.getInt("code")==1){
					// The editor is opened before the write and closed after it, bracketing the
					// single setPassword call.
					ppsp.openEditor();
					ppsp.setPassword(payPwd);
					ppsp.closeEditor();
					toast("支付密码保存成功！");
					// Set before finish so that onDestroy broadcasts true.
					hasSetPayPwd=true;
					finish();
				}else if(data.getInt("code")==0){
					toast(getResources().getString(R.string.has_no_net));
				}else{
					toast("支付密码保存失败！");
				}	
				break;
			default:
				break;
			}
		}	
	}
    
    
    
	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every exit, including the back button, so receivers get false when no save
		// succeeded.
		Intent intent=new Intent();
		intent.setAction(Constants.HAS_SET_PAY_PASSWORD);
		intent.putExtra("hasSetPayPwd", hasSetPayPwd);
		sendBroadcast(intent);
	}

}
