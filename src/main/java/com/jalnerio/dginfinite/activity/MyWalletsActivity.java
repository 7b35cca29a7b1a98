/*
 * Shows the signed-in user's wallet: it logs in to the pay server, fetches the balance, then
 * fetches a payment code and renders it as a QR image. onCreate wires the views, copies the stored
 * phone and password into the "userPay" preferences, registers InnerReceiver and starts the login.
 * Each network reply comes back through MyHandler, which chains login, then balance, then QR code,
 * or sends the user to set a pay password, bind the device or unlock with a gesture. Those
 * screens' results arrive as broadcasts to InnerReceiver, which either resumes the balance fetch
 * or shows the exception panel. The progressDialog and refreshing fields are shared by every
 * request and cleared on each reply.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.callback.PayServerCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.SDTool;
import com.jalnerio.dginfinite.utils.SimUtil;
import com.jalnerio.dginfinite.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

@SuppressLint("ShowToast")
public class MyWalletsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView QR_code_image;// 二维码图片
	private ImageView QR_refresh;// 刷新二维码
	private Bitmap portrait;// 头像，小人
	private Context mContext;
	private Intent intent;
	private MyApplication application;
	private SharedPreferences userSP,userPaySP;// 储存与账户有关的信息
	private SharedPreferences lockSP;// 储存手势有关的信息
	private TextView my_wallets_balance_tv;//钱包余额
	private TextView my_wallets_username_tv;//用户名
	/**
	 * Created by the field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread and may touch views directly.
	 */
	private MyHandler mHandler = new MyHandler();
	private String balanceInfo;
	private String QRCode;
	private SimUtil simUtil;
	
	private RelativeLayout to_recharge_lay;
	private RelativeLayout wallets_commen_lay;
	private LinearLayout wallets_exception_lay;
	private LinearLayout wallets_has_not_net_lay;
	private TextView wallets_exception_hint;
	private TextView wallets_exception_to_do;
	private TextView wallets_to_retry_tv;
	
	/**
	 * Both flags are copied from the latest login reply and are only read inside that same reply's
	 * branch.
	 */
	private boolean paypwdconfig = false;
	private boolean devicebind = false;
	private InnerReceiver innerReceiver;
	private Dialog progressDialog;
	/**
	 * Set true by animRefresh and cleared by the first handler reply or by the back key, so the
	 * spinner never runs without a request in flight.
	 */
	private boolean refreshing = false;
	private static String TAG="MyWalletsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallets);
		mContext = this;
		application = (MyApplication) getApplication();
		// initView must run first because initData writes the username into a view; initData must
		// come before loginPayServer because the login reads userPaySP and simUtil.
		initView();
		initData();
		initReceiver();
		loginPayServer();
	}
	
	
	/**
	 * The receiver registered here is unregistered in onDestroy; the pair must stay together or
	 * the activity leaks the receiver.
	 */
	private void initReceiver(){
		innerReceiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();	
		filter.addAction(Constants.GESTURE_PWD_ISPASS);
		filter.addAction(Constants.BIND_DEVICE_SUCCESS);
		filter.addAction(Constants.HAS_SET_PAY_PASSWORD);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(innerReceiver, filter);
	}
	
	/**
	 * 得到两个存储账户的SharedPreferences对象
	 * **/
	private void initData() {
		//本机存储的账户信息 userSP; 
		//支付服务器使用账户信息 userPaySP;
		//lockSP是手势密码信息；
		userSP = getSharedPreferences("user", MODE_PRIVATE);
		userPaySP=getSharedPreferences("userPay", MODE_PRIVATE);
		lockSP=getSharedPreferences("lockSP", MODE_PRIVATE);
		
		//初始化userPaySP存储自己的信息
		SharedPreferences.Editor editor=userPaySP.edit();
		editor.putString("phone", userSP.getString("phone", ""));
		editor.putString("password", userSP.getString("password", ""));
		editor.commit();
		
		Log.e(TAG, "帐号："+userSP.getString("phone", ""));
		
		//显示当前登陆用户的用户名
		my_wallets_username_tv.setText(userSP.getString("phone", ""));
		
		simUtil= new SimUtil(mContext);
	}
	
	
	/**
	 * 进行登录支付服务器
	 * **/
	private void loginPayServer(){
		// The three request methods share one pattern: with no network they drop any open dialog
		// and show the no-net panel; otherwise they hide it, show a new loading dialog and hand
		// mHandler to the callback.
		if (!hasNetBeforeCall()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			wallets_has_not_net_lay.setVisibility(View.VISIBLE);
			toast(getResources().getString(R.string.has_no_net));
		}else {
			wallets_has_not_net_lay.setVisibility(View.GONE);
			// Overwrites the field, so the handler only dismisses the most recent dialog.
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
					"正在登录支付服务器...");
			progressDialog.show();
		
			RequestParams params = new RequestParams();
			params.addBodyParameter("username",userPaySP.getString("phone", ""));
			params.addBodyParameter("password",userPaySP.getString("password", ""));
			params.addBodyParameter("deviceid",simUtil.getDeviceid() );
			params.addBodyParameter("mactype",simUtil.getMactype() );
			params.addBodyParameter("r", "android");
			// Milliseconds since the epoch sent as a decimal string.
			params.addBodyParameter("s", new Date().getTime()+"");
			new PayServerCallback(mContext).payServerLogin(params, mHandler);
		}
		
	}

	/**
	 * 获得二维码
	 */
	private void getQRCode() {
		// Called only from the balance-success branch, so the QR code is always requested after a
		// balance reply.
		if (!hasNetBeforeCall()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			wallets_has_not_net_lay.setVisibility(View.VISIBLE);
			toast(getResources().getString(R.string.has_no_net));
		}else {
			wallets_has_not_net_lay.setVisibility(View.GONE);
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
					"正在生成二维码...");
			progressDialog.show();
		
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("r", "android");
			new MyWalletCallback(mContext).getQRCode(params, mHandler);
		}
		
	}

	/**
	 * 获得账户余额
	 */
	private void getBlance() {
		// Called after login, after a passing gesture, bind or pay-password broadcast, and from
		// the refresh icon; a success reply chains on to getQRCode.
		if (!hasNetBeforeCall()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			wallets_has_not_net_lay.setVisibility(View.VISIBLE);
			toast(getResources().getString(R.string.has_no_net));
		}else {
			wallets_has_not_net_lay.setVisibility(View.GONE);
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
					"正在获取钱包信息...");
			progressDialog.show();
		
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("r", "android");
			new MyWalletCallback(mContext).getUserBalance(params, mHandler);
		}
		
	}

	/**
	 * 初始化布局UI
	 */
	private void initView() {
		QR_code_image = (ImageView) findViewById(R.id.QR_code_image);
		QR_refresh=(ImageView) findViewById(R.id.QR_refresh);
		my_wallets_balance_tv=(TextView) findViewById(R.id.my_wallets_balance_tv);
		my_wallets_username_tv=(TextView) findViewById(R.id.my_wallets_username_tv);
		wallets_exception_hint=(TextView) findViewById(R.id.wallets_exception_hint);
		wallets_exception_to_do=(TextView) findViewById(R.id.wallets_exception_to_do);
		wallets_to_retry_tv=(TextView) findViewById(R.id.wallets_to_retry_tv);
		to_recharge_lay=(RelativeLayout) findViewById(R.id.to_recharge_lay);
		wallets_commen_lay=(RelativeLayout) findViewById(R.id.wallets_commen_lay);
		wallets_exception_lay=(LinearLayout) findViewById(R.id.wallets_exception_lay);
		wallets_has_not_net_lay=(LinearLayout) findViewById(R.id.wallets_has_not_net_lay);
		
		// All four clickable views route into onClick below.
		QR_refresh.setOnClickListener(this);
		to_recharge_lay.setOnClickListener(this);
		wallets_exception_to_do.setOnClickListener(this);
		wallets_to_retry_tv.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.wallets_exception_to_do:
				// Matches the exact texts InnerReceiver writes into this view; changing a label
				// there requires changing the matching string here.
				if (wallets_exception_to_do.getText().toString().equals("点击立即设置")){
					intent = new Intent(MyWalletsActivity.this,SetPayPwdActivity.class);
					startActivity(intent);
				}else if (wallets_exception_to_do.getText().toString().equals("点击立即绑定")){
					intent = new Intent(MyWalletsActivity.this,BindPhoneActivity.class);
					startActivity(intent);
				}else if (wallets_exception_to_do.getText().toString().equals("点击立即验证")){
					intent = new Intent(MyWalletsActivity.this,LockActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.to_recharge_lay://去充值
				intent = new Intent(MyWalletsActivity.this,ReChargeActivity.class);
				startActivity(intent);
				break;
			case R.id.QR_refresh://刷新二维码
				// Refresh re-runs the balance request, which in turn re-fetches the QR code; with
				// no network nothing happens and no spinner starts.
				if(hasNetBeforeCall()){
					animRefresh();
					getBlance();
				}
				break;
			case R.id.wallets_to_retry_tv:
				loginPayServer();
				break;
			default:
				break;
		}
		
	}	
	
	/**
	 * 初始化头像，缩放到PORTRAIT_SIZE大小
	 */
	private Bitmap initProtrait(String u) {
		// Scales the asset to PORTRAIT_SIZE on each side regardless of aspect; a 110x220 image
		// gets factors 0.5 and 0.25 and becomes 55x55. On IOException the method returns null.
		Bitmap img = null;
		try {
			img = BitmapFactory.decodeStream(getAssets().open(u));
			Matrix mMatrix = new Matrix();
			float width = img.getWidth();
			float height = img.getHeight();
			mMatrix.setScale(PORTRAIT_SIZE / width, PORTRAIT_SIZE / height);
			img = Bitmap.createBitmap(img, 0, 0, (int) width, (int) height,
					mMatrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}
	private void InitbarCode(){
		Bitmap qrcode = null;
		try {
			// An empty code shows a toast and leaves the previous image in place.
			if (!QRCode.equals("")) {
				if(QRCode.startsWith("18")){
				}
				// Renders a QRCODE_SIZE (400) pixel code into the image view.
				qrcode = EncodingHandler.createQRCode(QRCode, QRCODE_SIZE);
				QR_code_image.setImageBitmap(qrcode);
				// The image is saved only when SDTool.isExists("Qrcode") returns true.
				if(SDTool.isExists("Qrcode")){
					saveImage(qrcode);
				}
			} else {
				Toast.makeText(MyWalletsActivity.this, "Text can not be empty",
						Toast.LENGTH_SHORT).show();
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	private void saveImage(final Bitmap bitmap){//保存图片的方法
		// Writes on a worker thread so PNG compression and file I/O stay off the UI thread;
		// failures are only printed.
		new Thread(new Runnable() {
			public void run() {
	            try
	            {
	                // Uses a fixed file name, so each new code overwrites the previous image.
	                FileOutputStream   m_fileOutPutStream = new FileOutputStream(SDTool.SDPATH+File.separator+"Qrcode"+File.separator+"chinarsQrcode"+".png");
	                //数据压缩格式
	                bitmap.compress(Bitmap.CompressFormat.PNG, 100, m_fileOutPutStream);
	                m_fileOutPutStream.flush();
	                m_fileOutPutStream.close();
	                System.out.println("保存完成");
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
			}
		}).start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "执行了钱包onStart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "执行了钱包onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "执行了钱包onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "执行了钱包onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "执行了钱包onDestroy");
		unregisterReceiver(innerReceiver);
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, first dismisses the loading dialog and stops the
			// refresh spinner.
			super.handleMessage(msg);			
			Bundle b = msg.getData();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (refreshing) {
				QR_refresh.clearAnimation();
				refreshing = !refreshing;
			}
			
			switch(msg.what){
			case 1996619799://支付服务器登录
				// Any other code below: 0 is treated as a network failure, anything else shows the
				// server message; both show the no-net panel, whose retry link calls
				// loginPayServer again.
				if (b.getInt("code")==1) {
					Log.e(TAG, "支付服务器登录成功！");
					
					
					/**
					 * 1 判断是否网络问题
					 * 2 判断是否已经设置支付密码,若没有,则跳转到设置支付密码界面
					 * 3 判断是否是已经授权设备,若没有,则跳转到绑定界面
					 * 4 若已设置支付密码并且设备已经授权,则判断是否需要手势密码,并且进入获取余额界面
					 * **/
					wallets_has_not_net_lay.setVisibility(View.GONE);
					
					paypwdconfig = b.getBoolean("paypwd");
					devicebind = b.getBoolean("devicebind");
					// Missing pay password goes to SetPayPwdActivity; pay password set but device
					// unbound goes to BindPhoneActivity; with both done, a stored gesture lock
					// opens LockActivity, otherwise the balance is fetched at once. The later
					// outcome arrives through InnerReceiver.
					if (paypwdconfig) {
						//已经设置支付密码,并且设备已经授权并且设置了手势密码则弹出手势密码解锁界面
						if (devicebind) {
							if (lockSP.getBoolean("haslock", false)) {
								Log.e(TAG,"已经设置支付密码，设备已经授权，并且已经设置手势密码，跳转验证手势密码");
								intent = new Intent(MyWalletsActivity.this,LockActivity.class);
								startActivity(intent);
							} else {
								Log.e(TAG,"已经设置支付密码，设备已经授权，没有设置手势密码，开始获取钱包");
								wallets_exception_lay.setVisibility(View.GONE);
								wallets_commen_lay.setVisibility(View.VISIBLE);
								getBlance();
							}
						}else {
							Log.e(TAG, "已经设置支付密码，设备没有授权，跳转短信验证码界面！");
							intent=new Intent(MyWalletsActivity.this,BindPhoneActivity.class);
							startActivity(intent);
						}
					} else {
						Log.e(TAG,"没有设置支付密码，跳转设置支付密码界面！");
						intent=new Intent(MyWalletsActivity.this,SetPayPwdActivity.class);
						startActivity(intent);
					}
				} else if(b.getInt("code")==0){
					Log.e(TAG, "支付服务器登录失败！");
					toast(getResources().getString(R.string.has_no_net));
					wallets_has_not_net_lay.setVisibility(View.VISIBLE);
				}else {
					Log.e(TAG, "支付服务器登录失败！");
					toast(b.getString("message"));
					wallets_has_not_net_lay.setVisibility(View.VISIBLE);
				}
				break;
			case 1996619798://二维码
				if (b.getInt("code")==1) {
					// Stored in the field because InitbarCode reads it from there rather than
					// taking a parameter.
					QRCode = b.getString("QRCode");
					Log.e(TAG, "二维码获取成功=="+QRCode);
					InitbarCode();
				} else if(b.getInt("code")==0){
					toast(getResources().getString(R.string.has_no_net));
				}else {
					Log.e(TAG, "二维码获取失败");
				}
				break;
				
			case 1996619800://余额
				if (b.getInt("code")==1) {
					balanceInfo = b.getString("balance");
					
					//返回来的数据自带逗号好像
					if(!IsEmptyOrNull.isNullOrEmpty(balanceInfo))
					my_wallets_balance_tv.setText(balanceInfo.split(",", 2)[0]+"元");
					getQRCode();
					Log.e(TAG, "获取钱包信息成功"+balanceInfo);
				} else if(b.getInt("code")==0){
					toast(getResources().getString(R.string.has_no_net));
				}else if(b.getInt("code")==90){
					Log.e(TAG, "获取钱包信息成功!余额不足!");
					balanceInfo = b.getString("balance");
					if(!IsEmptyOrNull.isNullOrEmpty(balanceInfo))
					my_wallets_balance_tv.setText(balanceInfo.split(",", 2)[0]+"元");
				}else{
					Log.e(TAG, "获取钱包信息失败");
				}
				break;
			}
		}
	}

	
	/**
	 * Registered with no handler, so onReceive runs on the main thread. For the three result
	 * broadcasts, a true extra restores the normal layout and fetches the balance; false or
	 * missing shows the exception panel with the hint and action text that onClick matches.
	 */
	class InnerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Constants.GESTURE_PWD_ISPASS)){
				if(intent.getBooleanExtra("isPass", false)){//如果验证通过
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}else{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您设置了任性宝手势密码,需要验证后才可进入");
					wallets_exception_to_do.setText("点击立即验证");
				}
			}else if(action.equals(Constants.BIND_DEVICE_SUCCESS)){
				if(intent.getBooleanExtra("bindSuccess", false)){
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}else{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您还没有对该手机设备进行绑定");
					wallets_exception_to_do.setText("点击立即绑定");
				}
			}else if(action.equals(Constants.HAS_SET_PAY_PASSWORD)){
				if(intent.getBooleanExtra("hasSetPayPwd", false)){
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}else{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您还没有设置支付密码");
					wallets_exception_to_do.setText("点击立即设置");
				}
			}else if(action.equals(Intent.ACTION_SCREEN_ON)){
				// Prompts for the gesture only when a lock is stored, the top activity's class
				// name contains "MainDrawLayoutActivity" and application.currentTab is 2.
				if (lockSP.getBoolean("haslock", false)) {
					Log.e(TAG, "屏幕开屏后,如果设置了手势密码,跳转验证手势密码");
					//只有主界面在栈顶并且当前显示的是钱包页时才启动验证界面
					if(topActivityClassName(mContext).contains("MainDrawLayoutActivity")
							&&application.currentTab==2){
						startActivity(new Intent(MyWalletsActivity.this,LockActivity.class));
					}		
				}
			}
		}
		
	}
	
	
	//返回当前栈顶Activity的类名
	public static String topActivityClassName(final Context context) {  
	     // Takes only the first running task; an empty list yields "", which contains no class
	     // name, so the screen-on check is skipped.
	     ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	     List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
	     String runningActivity=""; 
	     if (!tasks.isEmpty()) {  
	         ComponentName topActivity = tasks.get(0).topActivity;   
	         runningActivity=topActivity.getClassName();
	     }   
	     return runningActivity;
	     
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the spinner and launches the home screen, then still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (refreshing) {
				QR_refresh.clearAnimation();
				refreshing = !refreshing;
			}
            //调用系统方法回到主页面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
		return super.onKeyDown(keyCode, event);
	}
	
	// 图片实现动画效果
	private void animRefresh(){
		// The guard prevents restarting the rotation while a request is already spinning.
		if (!refreshing) {
			Animation operatingAnim = AnimationUtils.loadAnimation(
					this, R.anim.rotate_img);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			QR_refresh.startAnimation(operatingAnim);
			refreshing = true;
		}
	}
	
	// 设置屏幕亮度为最大
	private void setBrightness() {
		// BRIGHTNESS_OVERRIDE_FULL applies only to this window while it is shown.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		Log.e(TAG, "--------------------------");
	}

	private static final int QRCODE_SIZE = 400;//这个是二维码图的大小

	/**
	 * Target width and height in pixels for initProtrait; both axes are forced to this value.
	 */
	private static final int PORTRAIT_SIZE = 55;//这个是小人的大小

	private static final String url = "img/ico.png";//小人头像图片

	/**
	 * Both title-bar callbacks are left empty, so those title buttons do nothing on this screen.
	 */
	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}


}
