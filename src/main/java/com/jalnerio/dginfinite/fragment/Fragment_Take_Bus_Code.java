/*
 * Fetches a bus-ride QR code string from the server and shows it as a QR image for the wallet
 * user. Each onStart turns the window to full brightness and, if the network check passes, shows a
 * loading dialog and requests the code with the stored JSESSIONID cookie. MyHandler closes the
 * dialog and, on code 1, renders the string into a QR bitmap sized to a share of the screen width,
 * and may save it to external storage. On code 901 the first failure starts the login service, and
 * loginCount makes a repeat 901 open LoginActivity; UserLoginReceiver resets that counter on login
 * success.
 */
package com.jalnerio.dginfinite.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.activity.MywalletActivity;
import com.jalnerio.dginfinite.callback.MyWalletCallback;
import com.jalnerio.dginfinite.utils.DeviceInfo;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.jalnerio.dginfinite.utils.SDTool;
import com.jalnerio.dginfinite.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Fragment_Take_Bus_Code extends Fragment {

	/**
	 * Set in onCreateView and used for both registering and unregistering the receiver, so both
	 * calls go through the same context.
	 */
	private Context mContext;
	/**
	 * Null until the first successful reply; MyHandler stores it just before calling InitbarCode.
	 */
	private String QRCode;
	private ImageView bus_qcode_image;
	private Bitmap portrait;
	private static String TAG = "Fragment_Take_Bus_Code";
	/**
	 * 二维码图片大小
	 */
	private static final int QRCODE_SIZE = 400;
	/**
	 * 头像缩放大小
	 */
	private static final int PORTRAIT_SIZE = 55;
	/**
	 * Asset path of the icon decoded by initProtrait.
	 */
	private static final String url = "img/ico.png";
	private MywalletActivity activity;
	private Dialog progressDialog;
	/**
	 * 消息处理机制
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * 0 means a 901 reply may still try a silent login through the service; 1 means that was
	 * already tried, so the next 901 opens LoginActivity.
	 */
	private int loginCount = 0;// 是否第一次登陆
	private UserLoginReceiver userLoginReceiver;// 用户登录接收器
	private SharedPreferences userPaySP;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_code_for_take_bus, null);
		mContext = getActivity();
		// The cast throws ClassCastException unless the host is a MywalletActivity; setBrightness
		// and InitbarCode use its window.
		activity=(MywalletActivity) getActivity();
		initViews(view);
		initDate();
		return view;
	}

	private void initDate() {
		userPaySP = mContext.getSharedPreferences("userPay",
				mContext.MODE_PRIVATE);
		userLoginReceiver = new UserLoginReceiver();
		IntentFilter mFilter = new IntentFilter();
		// 用户登录成功
		mFilter.addAction("user_login_success");
		// 用户登录失败
		mFilter.addAction("user_login_fail");
		mFilter.addAction("user_login_time_out");
		// Registered on every onCreateView and unregistered in onDestroyView, so only one
		// receiver is active per view.
		mContext.registerReceiver(userLoginReceiver, mFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the field is nulled to keep a second call from reaching it.
		if (userLoginReceiver != null) {
			mContext.unregisterReceiver(userLoginReceiver);
			userLoginReceiver = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the code is requested again each time the fragment becomes
		// visible.
		initCode();
	}

	private void initCode() {
		setBrightness();
		// Without a network no request is sent and the previous image stays, but brightness has
		// already been raised.
		if (NetStatusUtil.getInstance(mContext).checkNetworkInfo()) {
			getQCode();
		}
	}

	/**
	 * 网络申请乘车二维码
	 */
	private void getQCode() {
		// A new dialog replaces the field on each request; MyHandler dismisses whichever one the
		// field holds when the reply arrives.
		progressDialog = PublishProgressDialog.createLoadingDialog(mContext,
				"正在生成二维码...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// With no stored session the cookie is sent as an empty JSESSIONID.
		params.addHeader("Cookie",
				"JSESSIONID=" + userPaySP.getString("JSESSIONID", ""));
		new MyWalletCallback(mContext).getQRCode(params, mHandler);

	}

	/**
	 * 设置屏幕亮度
	 */
	private void setBrightness() {
		WindowManager.LayoutParams layout = activity.getWindow()
				.getAttributes();
		// screenBrightness takes 0 to 1, so 1 is full brightness for this window.
		layout.screenBrightness = 1;
		activity.getWindow().setAttributes(layout);
	}

	private void initViews(View view) {
		bus_qcode_image = (ImageView) view.findViewById(R.id.bus_qcode_image);

	}

	/**
	 * 生成普通二维码
	 */
	private void InitbarCode() {
		try {
			// 检测是否有效
			if (!QRCode.equals("")) {
				portrait = initProtrait(url);
				// 生成二维码
				QRCode.startsWith("18");
				 // The bitmap is 400 pixels square; the layout params below set the size it is
				 // displayed at.
				 Bitmap qrCodeBitmap = EncodingHandler.createQRCode(QRCode, QRCODE_SIZE);
				bus_qcode_image.setImageBitmap(qrCodeBitmap);
				WindowManager wm = activity.getWindowManager();
				// The multiplication runs before the integer division: a 1080-pixel-wide display
				// with a DeviceInfo width of 55 gives 1080 * 70 / 100 = 756, so the image is 756
				// by 756.
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				double screenwidth = DeviceInfo.getDeviceWidth(mContext);
				if (screenwidth < 45)
					width = width * 75 / 100;
				else if (screenwidth < 50)
					width = width * 70 / 100;
				else if (screenwidth < 60)
					width = width * 70 / 100;
				else
					width = width * 50 / 100;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				bus_qcode_image.setLayoutParams(params);
				// The file is written only when SDTool.isExists reports "Qrcode".
				if (SDTool.isExists("Qrcode")) {
					saveImage(qrCodeBitmap);
				}
			} else {
				Toast.makeText(mContext, "Text can not be empty",
						Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片到SD卡中
	 * 
	 * @param bitmap
	 */
	private void saveImage(final Bitmap bitmap) {
		// Compressing and writing run off the UI thread, and each run overwrites the same
		// chinarsQrcode.png.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileOutputStream m_fileOutPutStream = new FileOutputStream(
							SDTool.SDPATH + File.separator + "Qrcode"
									+ File.separator + "chinarsQrcode" + ".png");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							m_fileOutPutStream);
					m_fileOutPutStream.flush();
					m_fileOutPutStream.close();
					System.out.println("保存完成");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 加载二维码图片中的头像
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap initProtrait(String url) {
		// Stays null, and is returned as null, when the asset cannot be opened.
		Bitmap mBitmap = null;
		try {
			Bitmap portrait = BitmapFactory.decodeStream(mContext.getAssets()
					.open(url));
			Matrix mMatrix = new Matrix();
			float width = portrait.getWidth();
			float height = portrait.getHeight();
			// 缩放二维码图片大小
			mMatrix.setScale(PORTRAIT_SIZE / width, PORTRAIT_SIZE / height);
			// 根据缩放比例生成二维码图片
			mBitmap = Bitmap.createBitmap(portrait, 0, 0, (int) width,
					(int) height, mMatrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		// 初始化
		public MyHandler() {
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so it closes for any message, including
			// unhandled ones.
			Bundle b = msg.getData();
			if (progressDialog != null) {// 关闭加载进度框
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1996619798:
				// Code 1 also resets loginCount, so a later 901 will try the silent login again.
				if (b.getInt("code") == 1) {
					loginCount = 0;
					QRCode = b.getString("QRCode", "");
					InitbarCode();
				} else {
					if (b.getInt("code") == 0) {// 通信错误
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.has_no_net),
								Toast.LENGTH_LONG).show();
					} else if (b.getInt("code") == 901) {// 未登录
						if (loginCount == 0) {
							loginCount = 1;
							Intent service = new Intent(
									"com.jalnerio.dginfinite.service.LoginService").setPackage(mContext.getPackageName());
							mContext.startService(service);
						} else {// 已发过广播，但登录失败，需要登录一次
							Intent login = new Intent(mContext,
									LoginActivity.class);
							startActivity(login);
						}
					} else {// 其他情况
						Toast.makeText(mContext, b.getString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A success broadcast only resets loginCount and does not request the code again; failure and
	 * timeout both send the user to LoginActivity.
	 */
	public class UserLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("user_login_success")) {
				Log.e(TAG, "登录成功");
				loginCount = 0;
			} else if (intent.getAction().equals("user_login_fail")) {
				Log.e(TAG, "登录失败");
				Intent login = new Intent(mContext, LoginActivity.class);
				startActivity(login);
			} else if (intent.getAction().equals("user_login_time_out")) {
				Log.e(TAG, "登录超时");
				Intent login = new Intent(mContext, LoginActivity.class);
				startActivity(login);
			}
		}
	}
}
