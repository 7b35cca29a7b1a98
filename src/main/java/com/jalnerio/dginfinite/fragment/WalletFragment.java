/*
 * Shows the user's payment wallet. Once the fragment is both visible to the user and has a view,
 * it copies the main-site phone and password into the pay-server preferences, registers a
 * broadcast receiver and logs in to the pay server. Every network result comes back as a Message
 * to MyHandler. MyHandler dismisses the shared progress dialog, stops the refresh spin and
 * branches on msg.what: a login result walks the pay-password, device-binding and gesture-lock
 * checks, a balance result shows the balance and then requests a QR code, and a QR result renders
 * the code and may save it. When a check fails, the exception panel replaces the normal panel, and
 * its action text decides which activity onClick opens.
 */
package com.jalnerio.dginfinite.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.MyApplication;
import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.BindPhoneActivity;
import com.jalnerio.dginfinite.activity.LockActivity;
import com.jalnerio.dginfinite.activity.ReChargeActivity;
import com.jalnerio.dginfinite.activity.SetPayPwdActivity;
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

public class WalletFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Tag used for every log line written here.
	 */
	private static String TAG = "MyWalletsActivity";
    /**
     * Edge length passed to EncodingHandler.createQRCode; the comment in InitbarCode describes the
     * result as 400*400.
     */
    private static final int QRCODE_SIZE = 400;
	/**
	 * Target width and height, in pixels, that initProtrait scales the asset image to.
	 */
	private static final int PORTRAIT_SIZE = 55;
	private ImageView QR_code_image;
	private ImageView QR_refresh;

	private Bitmap portrait;
	private InnerReceiver innerReceiver;

	/**
	 * Created with the field, so the no-argument Handler constructor binds it to the looper of the
	 * thread that constructs the fragment; every request below hands it this handler for its
	 * result.
	 */
	private MyHandler mHandler = new MyHandler();
	
	/**
	 * One dialog is shared by all requests: each request replaces it, and MyHandler dismisses
	 * whichever is current when any result arrives.
	 */
	private Dialog progressDialog;
	private String balanceInfo;
	private TextView my_wallets_balance_tv;
	private TextView my_wallets_username_tv;
	private RelativeLayout to_recharge_lay;
	//账户余额界面相关控件声明
	private LinearLayout wallets_has_not_net_lay;
	private RelativeLayout wallets_commen_lay;
	private LinearLayout wallets_exception_lay;
    private TextView wallets_exception_hint;
    private TextView wallets_exception_to_do;
    
    //获取个人信息
	private SharedPreferences userSP;
	private SharedPreferences userPaySP;
	private SimUtil simUtil;
	private Intent intent;
	
	//支付服务器二维码声明
	private String QRCode;
	//支付密码声明
	private boolean paypwdconfig=false;
	//判断设备是否授权
	private boolean devicebind=false;
	//判断刷新控件有没有在转动
	private boolean refreshing=false;
	
	//手势密码相关声明
	private SharedPreferences lockSP;
	
	
	private TextView wallets_to_retry_tv;
	
	/**
	 * Ensures initAllData runs once. Both onViewCreated and setUserVisibleHint check it, because
	 * the visibility hint can arrive either before or after the view exists.
	 */
	private boolean hasInitialized = false;  
	  
    /** 
     * 当前Fragment是否可见 
     */  
    private boolean isVisible = false;  
    /**
     * Asset path read by initProtrait.
     */
    private static final String url = "img/ico.png";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_my_wallets, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);
        // Covers the case where the fragment became visible before its view was created.
        if(isVisible && !hasInitialized){
        	initAllData();
        }
	}
	
	private void initAllData()
	{
        // initData must run first, because loginPayServer reads userPaySP and simUtil, which only
        // initData assigns.
        initData();
        initReceiver();
        loginPayServer();
        hasInitialized = true; 
	}
	
	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        isVisible = isVisibleToUser;
        // getView() != null means initView has already bound the widgets that initAllData writes
        // to.
        if (isVisibleToUser && !hasInitialized && getView() != null) {  
            initAllData();
        }  
    }
	/**
	 * Registered on the host activity and unregistered in onDestroy. ACTION_SCREEN_ON is only
	 * delivered to receivers registered at runtime like this one.
	 */
	private void initReceiver()
	{
		   innerReceiver=new InnerReceiver();
		   IntentFilter filter=new IntentFilter();
		   filter.addAction(Constants.GESTURE_PWD_ISPASS);
		   filter.addAction(Constants.BIND_DEVICE_SUCCESS);
		   filter.addAction(Constants.HAS_SET_PAY_PASSWORD);
         //注册接收广播：屏幕点亮
           filter.addAction(Intent.ACTION_SCREEN_ON);
		   getActivity().registerReceiver(innerReceiver, filter);
	}
	private void initData() {
		// Reads the "user" preferences; a missing phone or password is copied as an empty string.
		// commit writes synchronously, so loginPayServer sees the values immediately.
		userSP=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		//支付服务器帐号信息
		userPaySP=getActivity().getSharedPreferences("userPay",Context.MODE_PRIVATE);
				
		//手势密码信息
		lockSP=getActivity().getSharedPreferences("lockSP",Context.MODE_PRIVATE);
		//把主站帐号和密码存入支付服务器帐号信息
		SharedPreferences.Editor editor=userPaySP.edit();
		editor.putString("phone", userSP.getString("phone", ""));
		editor.putString("password", userSP.getString("password", ""));
		editor.commit();
		Log.e(TAG,"帐号："+userSP.getString("phone", ""));
		my_wallets_username_tv.setText(userSP.getString("phone", ""));
		simUtil = new SimUtil(mContext);
	}
	//登录支付服务器
	private void loginPayServer()
	{
			
			// When offline, the method closes any open dialog and shows the no-network panel
			// instead of sending. The panel's retry text calls loginPayServer again.
			if (!hasNetBeforeCall()) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				wallets_has_not_net_lay.setVisibility(View.VISIBLE);
				toast(getResources().getString(R.string.has_no_net));
				return;
			}
			else
			{
				wallets_has_not_net_lay.setVisibility(View.GONE);
			}
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在登录支付服务器...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("username",userPaySP.getString("phone", ""));
		    params.addBodyParameter("password", userPaySP.getString("password", ""));
				params.addBodyParameter("deviceid",simUtil.getDeviceid());
				params.addBodyParameter("mactype", simUtil.getMactype());
			params.addBodyParameter("r","android");
			// "s" carries the current time in milliseconds.
			params.addBodyParameter("s", ""+(new Date()).getTime());
			// The login result arrives later in MyHandler, under the first case of its switch.
			new PayServerCallback(mContext).payServerLogin(params, mHandler);
	}	
	
	//获取二维码
	private void getQRCode()
	{	
	
		// Same offline handling as loginPayServer; only the request and the dialog text differ.
		if (!hasNetBeforeCall()) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				wallets_has_not_net_lay.setVisibility(View.VISIBLE);
				toast(getResources().getString(R.string.has_no_net));
				return;
			}
			else
			{
				wallets_has_not_net_lay.setVisibility(View.GONE);
			}
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在生成二维码...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("r","android");
			// The QR result is handled in MyHandler's second case.
			new MyWalletCallback(mContext).getQRCode(params, mHandler);
	}
	
	//获取账户余额信息
	private void getBlance()
	{	
			// Same offline handling again. On success the balance result triggers getQRCode, so a
			// refresh always chains the balance request before the QR request.
			if (!hasNetBeforeCall()) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				wallets_has_not_net_lay.setVisibility(View.VISIBLE);
				toast(getResources().getString(R.string.has_no_net));
				return;
			}
			else
			{
				wallets_has_not_net_lay.setVisibility(View.GONE);
			}
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext,"正在获取钱包信息...");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("r","android");
			new MyWalletCallback(mContext).getUserBalance(params, mHandler);
	}
	
	//初始化视图
	private void initView(View view) {
		QR_code_image=(ImageView) view.findViewById(R.id.QR_code_image);
		QR_refresh=(ImageView) view.findViewById(R.id.QR_refresh);
		my_wallets_balance_tv=(TextView) view.findViewById(R.id.my_wallets_balance_tv);
		my_wallets_username_tv=(TextView) view.findViewById(R.id.my_wallets_username_tv);
		//余额异常时的提示
		wallets_exception_hint=(TextView) view.findViewById(R.id.wallets_exception_hint);
		wallets_exception_to_do=(TextView)view.findViewById(R.id.wallets_exception_to_do);
		wallets_to_retry_tv=(TextView)view.findViewById(R.id.wallets_to_retry_tv);
		to_recharge_lay=(RelativeLayout) view.findViewById(R.id.to_recharge_lay);
		wallets_commen_lay=(RelativeLayout) view.findViewById(R.id.wallets_commen_lay);
		wallets_exception_lay=(LinearLayout)view.findViewById(R.id.wallets_exception_lay);
		wallets_has_not_net_lay=(LinearLayout)view.findViewById(R.id.wallets_has_not_net_lay);
		// All four clickable views share onClick, which dispatches on the view id.
		QR_refresh.setOnClickListener(this);
		to_recharge_lay.setOnClickListener(this);
		wallets_exception_to_do.setOnClickListener(this);
		wallets_to_retry_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallets_exception_to_do:
			// The action is chosen by the exact text InnerReceiver last set on this view. Any
			// other text, including the layout's initial text, opens nothing.
			if(wallets_exception_to_do.getText().toString().equals("点击立即设置"))
			{
				intent=new Intent(mContext,SetPayPwdActivity.class);
				startActivity(intent);
			}
			else if(wallets_exception_to_do.getText().toString().equals("点击立即绑定"))
			{
				intent=new Intent(mContext,BindPhoneActivity.class);
				startActivity(intent);
			}
			else if(wallets_exception_to_do.getText().toString().equals("点击立即验证"))
			{
				intent=new Intent(mContext,LockActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.to_recharge_lay:
			intent=new Intent(mContext,ReChargeActivity.class);
			startActivity(intent);
			break;
		// Spins the refresh icon and refetches only when online; this branch itself shows nothing
		// when offline.
		case R.id.QR_refresh:
			if(hasNetBeforeCall())
			{
				animRefresh();
				getBlance();
			}
			break;
		case R.id.wallets_to_retry_tv:
			loginPayServer();
			break;
		}
	}   
	/**
	 * 该函数主要用于读取Logo图片并缩放到头像大小
	 */
    private Bitmap initProtrait(String url)
	{
		// Scales the asset to PORTRAIT_SIZE on both axes independently, so aspect ratio is not
		// kept: a 110x80 image gives sx 0.5 and sy 0.6875, and the result is 55x55. Returns null
		// if the asset cannot be opened.
		Bitmap mp = null;
		try {
			Bitmap mBitmap = BitmapFactory.decodeStream(getActivity().getAssets().open(url));
			Matrix mMatrix = new Matrix();
			
			float width = mBitmap.getWidth();
			float height = mBitmap.getHeight();
			float sx = (float) PORTRAIT_SIZE / width;
			float sy = (float) PORTRAIT_SIZE / height;
			mMatrix.setScale(sx, sy);
			mp = Bitmap.createBitmap(mBitmap, 0, 0, (int) width, (int) height, mMatrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mp;
	}
	
 
    
	/**
	 * 该函数主要用于生成二维码
	 */
	private void InitbarCode() {
        // QRCode is set by MyHandler just before this method is called.
        String content = QRCode;             
	    try { 
	        // Empty content only shows a toast, so the previous QR image stays on screen.
	        if (content.equals("") ){ 
	            toast("Text can not be empty"); 
	        }
	        else 
	        { 
	            //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（400*400）
	        	if(content.startsWith("18")){

	    		}
	    		else {

	    		}
	            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content, QRCODE_SIZE); 
	            QR_code_image.setImageBitmap(qrCodeBitmap); 
	            
	            // Writes a file only when SDTool.isExists reports the "Qrcode" entry.
	            if(SDTool.isExists("Qrcode"))
	            {
	            	saveImage(qrCodeBitmap);
	            }
	        }
	    } catch (WriterException e) { 
	        e.printStackTrace(); 
	    }
	}
	
	/**
	 * 该函数主要用于保存二维码图片到SD卡的Qrcode目录下
	 */
    private void saveImage(final Bitmap bitmap)
    { 
    	// The PNG encoding and file write run on a new background thread so they do not block the
    	// UI. Each save overwrites the same fixed file name.
    	new Thread(new Runnable() {
			
			@Override 
			public void run() {
				try
				{
			    	FileOutputStream m_fileOutPutStream=new FileOutputStream(SDTool.SDPATH+File.separator+"Qrcode"+File.separator+"chinarsQrcode"+".png");
				    // PNG is lossless, so the quality value 100 has no effect on the output.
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
	public void onStart() {
		super.onStart();
		Log.e(TAG,"执行了钱包onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG,"执行了钱包onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG,"执行了钱包onResume");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,"执行了钱包onStop");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"执行了钱包onDestroy");
		// innerReceiver is only created in initAllData, so it stays null if the fragment was never
		// shown. This check avoids unregistering a receiver that was never registered.
		if(innerReceiver!=null)
		{
		   getActivity().unregisterReceiver(innerReceiver);
		}
	} 
	//接收手势密码验证、设备绑定、支付密码设置和屏幕点亮通知的广播接收者
	class InnerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each of the three app actions carries one boolean extra. A missing extra reads as
			// false, which shows the exception panel with a matching hint and action text.
			String action=intent.getAction();
			if(action.equals(Constants.GESTURE_PWD_ISPASS))
			{
				if(intent.getBooleanExtra("isPass", false))
				{
					// On success the normal panel returns and the balance is fetched, which then
					// also fetches the QR code.
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}
				else
				{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您设置了任性宝手势密码,需要验证后才可进入");
					wallets_exception_to_do.setText("点击立即验证");
				}
			}
			else if(action.equals(Constants.BIND_DEVICE_SUCCESS))
			{
				if(intent.getBooleanExtra("bindSuccess", false))
				{
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}
				else
				{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您还没有对该手机设备进行绑定");
					wallets_exception_to_do.setText("点击立即绑定");
				}
			}
			else if(action.equals(Constants.HAS_SET_PAY_PASSWORD))
			{
				if(intent.getBooleanExtra("hasSetPayPwd", false))
				{
					wallets_exception_lay.setVisibility(View.GONE);
					wallets_commen_lay.setVisibility(View.VISIBLE);
					getBlance();
				}
				else
				{
					wallets_exception_lay.setVisibility(View.VISIBLE);
					wallets_commen_lay.setVisibility(View.GONE);
					wallets_exception_hint.setText("您还没有设置支付密码");
					wallets_exception_to_do.setText("点击立即设置");
				}
			}     
			//屏幕开屏时，如果设置了手势密码且钱包页在前台，跳转验证手势密码
			else if(action.equals(Intent.ACTION_SCREEN_ON))
			{
				   // Opens LockActivity on screen-on only when a gesture lock is set, the top
				   // activity's class name contains "MainDrawLayoutActivity", and
				   // application.currentTab equals 2.
				   if(lockSP.getBoolean("haslock", false))   
				   {   
						   Log.e(TAG, "屏幕开屏后,如果设置了手势密码,跳转验证手势密码");
						   if(topActivityClassName(mContext).contains("MainDrawLayoutActivity"))
					       {
							   if(application.currentTab==2){
				              Intent intent1=new Intent(mContext,LockActivity.class);
				              startActivity(intent1);
							   }
					       }
	               }
			}
		}				
	}
	
	//返回正在运行的activity名  
	public static String topActivityClassName(Context context) {  
		// getRunningTasks(1) returns at most the top task. An empty list yields an empty string,
		// which fails the contains check in the receiver.
		ActivityManager am = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
		String currentPackageName="";
		if (!tasks.isEmpty()) { 
		ComponentName top = tasks.get(0).topActivity;  
		currentPackageName = top.getClassName();
		} 
		return currentPackageName;
	} 
	
	private void animRefresh()
	{
		// The flag keeps a second click from restarting the spin. MyHandler clears the animation
		// and the flag on the next result.
		if(!refreshing)
		{
      	  Animation operatingAnim  = AnimationUtils.loadAnimation(mContext, R.anim.rotate_img); 
      	  LinearInterpolator lin = new LinearInterpolator(); 
  		  operatingAnim.setInterpolator(lin); 
  		  QR_refresh.startAnimation(operatingAnim);
  		  refreshing=true;
		}
	}
	
    private void setBrightness()
    {
        // Sets brightness for the host activity's window only, not the system setting.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();  
        lp.screenBrightness =WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;  //设置当前activity的亮度  
        getActivity().getWindow().setAttributes(lp);
        Log.e(TAG, "--------------------------");
    }
    
    @SuppressLint("HandlerLeak")
	class MyHandler extends Handler
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// These steps run for every message, whatever its type, so a dialog or spin started by
    		// one request is ended by whichever result arrives first.
    		super.handleMessage(msg);
    		Bundle bundle=msg.getData();
    		if(progressDialog!=null){
				progressDialog.dismiss();
			}
    		if(refreshing)
    		{
    			QR_refresh.clearAnimation();
				refreshing=!refreshing;
    		}
    		switch (msg.what) {
    		//获取支付服务器登录授权结果
    		case 1996619799:
    			// Code 1 means success. Code 0 is shown as a network failure. Any other code shows
    			// the server's "message" text, and both failure paths show the panel whose retry
    			// text logs in again.
    			if(bundle.getInt("code")==1)
    			{
    				Log.e(TAG, "支付服务器登录成功！");
    				wallets_has_not_net_lay.setVisibility(View.GONE);
    				// A missing key reads as false, which sends the user to set a pay password.
    				paypwdconfig=bundle.getBoolean("paypwd");
    				// The checks run in a fixed order: pay password, then device binding, then
    				// gesture lock. The first unmet one opens its activity; the balance is fetched
    				// here only when no gesture lock is set.
    				devicebind=bundle.getBoolean("devicebind");
    				//1：判断是否需要设置支付密码，如果需要设置支付密码，直接跳转设置支付密码的界面
    				if(paypwdconfig)
    				{
    					//第二步：判断是否需要对该设备进行授权，如果需要授权，直接跳转设置手机绑定
    					if(devicebind)
    					{
    						//第三步：判断是否需要设置手势密码，如果需要设置手势密码，直接判断手势密码
    					    if(lockSP.getBoolean("haslock", false))
    					    {
    					    	Log.e(TAG,"已经设置支付密码，设备已经授权，并且已经设置手势密码，跳转验证手势密码");
    					    	intent=new Intent(mContext,LockActivity.class);
    					    	startActivity(intent);
    					    }
    					    else
    					    { 
    					       //第四步：如果没有设置手势密码，直接显示获取钱包界面获取余额信息
    					    	Log.e(TAG,"已经设置支付密码，设备已经授权，没有设置手势密码，开始获取钱包");
    					    	// Restores the normal panel, in case an earlier broadcast had
    					    	// switched to the exception panel.
    					    	wallets_exception_lay.setVisibility(View.GONE);
	    				        wallets_commen_lay.setVisibility(View.VISIBLE);
	    				        getBlance();
    					    }	
    					}
    					     else
    					    {
    						     Log.e(TAG,"已经设置支付密码，设备没有授权，跳转短信验证码界面！");
    						     intent=new Intent(mContext,BindPhoneActivity.class);
	    						 startActivity(intent);
    					    }
    				}
    					else
    					{
						      Log.e(TAG,"没有设置支付密码，跳转设置支付密码界面！");	
						      intent=new Intent(mContext,SetPayPwdActivity.class);
						      startActivity(intent);
						}  		
    			}
    			else if(bundle.getInt("code")==0)
    			{
    				Log.e(TAG,"支付服务器登录失败！");
    				toast(getResources().getString(R.string.has_no_net));
    				wallets_has_not_net_lay.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				Log.e(TAG,"支付服务器登录失败！");
    				toast(bundle.getString("message"));
    				wallets_has_not_net_lay.setVisibility(View.VISIBLE);
    			}
    			break;
    			//获取二维码信息回调
    		case 1996619798:
    			if(bundle.getInt("code")==1)
    			{
    				// Stored in the field because InitbarCode reads the field rather than taking
    				// the value as a parameter.
    				QRCode=bundle.getString("QRCode");
    				Log.e(TAG, "二维码获取成功=="+QRCode);
    				InitbarCode();
    			}
    			else if(bundle.getInt("code")==0)
    			{
    				toast(getResources().getString(R.string.has_no_net));
    			}
    			else
    			{
    				Log.e(TAG, "二维码获取失败");
    			}
    			break;
    		//获取用户余额信息回调
			case 1996619800:
				// Code 1 shows the balance and chains the QR request. A null or empty balance
				// leaves the previous text but still requests the QR code.
				if(bundle.getInt("code")==1)
				{
					balanceInfo=bundle.getString("balance");
					if(!IsEmptyOrNull.isNullOrEmpty(balanceInfo)){
						// Shows only the part before the first comma: "12.50,abc" becomes
						// "12.50元", and a value with no comma is shown whole.
						my_wallets_balance_tv.setText(balanceInfo.split(",", 2)[0]+"元");
					}
					getQRCode();
					Log.e(TAG, "获取钱包信息成功"+balanceInfo);
				}
				else if(bundle.getInt("code")==0)
				{
					toast(getResources().getString(R.string.has_no_net));
				}
				else if(bundle.getInt("code")==90)
				{
					Log.e(TAG, "获取钱包信息成功!余额不足!");
					balanceInfo=bundle.getString("balance");
					if(!IsEmptyOrNull.isNullOrEmpty(balanceInfo))
					my_wallets_balance_tv.setText(balanceInfo.split(",", 2)[0]+"元");
				}
				else
				{
					Log.e(TAG, "获取钱包信息失败");
				}
				break;
			
			default:
				break;
			}
    	}
    }
}
