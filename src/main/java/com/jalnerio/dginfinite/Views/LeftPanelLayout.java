package com.jalnerio.dginfinite.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.AppInfoSetActivity;
import com.jalnerio.dginfinite.activity.IphoneExpandableListActivity;
import com.jalnerio.dginfinite.activity.LoginActivity;
import com.jalnerio.dginfinite.activity.MyCollectionActivity;
import com.jalnerio.dginfinite.activity.MyMsgActivity;
import com.jalnerio.dginfinite.activity.MyOrdersActivity;
import com.jalnerio.dginfinite.activity.WalletSetActivity;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.jalnerio.dginfinite.utils.NetStatusUtil;
import com.jalnerio.dginfinite.utils.UpdateHandler;
import com.jalnerio.dginfinite.utils.XMLParser;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;
import com.lidroid.xutils.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Date;

public class LeftPanelLayout extends FrameLayout implements View.OnClickListener, LoginListener{
	private Context context;
	private RelativeLayout set_logout_lay;
	private RelativeLayout set_expand_lay;
	private RelativeLayout app_info_set_lay;
	private RelativeLayout my_orders_lay;
	private RelativeLayout set_pay_pwd_lay;
	private RelativeLayout my_consumption_lay;
	private RelativeLayout user_msg_lay;
	private RelativeLayout my_collection;
	public TextView app_version_tv;
	public TextView msg_num_tv;
	public TextView set_suggest_tv;
	private SharedPreferences userSP;
	private SharedPreferences userPaySP;
	private SharedPreferences lockSP;
	private Dialog progressDialog;//全局等待框
	private String versionName;

	private GotyeAPI api;
	public LeftPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setUpViews();
	}

	public LeftPanelLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		setUpViews();
	}

	public LeftPanelLayout(Context mcontext) {
		super(mcontext);
		context = mcontext;
		setUpViews();
	}

	private void setUpViews() {
		userSP = context.getSharedPreferences("user", Context.MODE_PRIVATE);//用于保存个人信息
		userPaySP = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
		lockSP = context.getSharedPreferences("lockSP", Context.MODE_PRIVATE);

		RelativeLayout leftpanel = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_menu, null);
		addView(leftpanel);
		initViews();

		api = GotyeAPI.getInstance();
		// 设置云服务器服务地址，端口
		api.setNetConfig("", -1);
		// 设置事件监听器
		api.addListener(this);

		queryCommonuserNoRedMsgNum();
	}
	private void initViews() {
		set_logout_lay = (RelativeLayout)this.findViewById(R.id.set_logout_lay);
		set_expand_lay = (RelativeLayout)this.findViewById(R.id.set_expand_lay);
		app_info_set_lay = (RelativeLayout)this.findViewById(R.id.app_info_set_lay);
		my_orders_lay = (RelativeLayout)this.findViewById(R.id.my_orders_lay);
		set_pay_pwd_lay = (RelativeLayout)this.findViewById(R.id.set_pay_pwd_lay);
		my_consumption_lay = (RelativeLayout)this.findViewById(R.id.my_consumption_lay);
		user_msg_lay = (RelativeLayout)this.findViewById(R.id.user_msg_lay);
		my_collection = (RelativeLayout)this.findViewById(R.id.my_collection);


		set_suggest_tv = (TextView)this.findViewById(R.id.set_suggest_tv);

		msg_num_tv = (TextView)this.findViewById(R.id.msg_num_tv);

		set_logout_lay.setOnClickListener(this);
		set_expand_lay.setOnClickListener(this);
		app_info_set_lay.setOnClickListener(this);
		my_orders_lay.setOnClickListener(this);
		set_pay_pwd_lay.setOnClickListener(this);
		my_consumption_lay.setOnClickListener(this);
		user_msg_lay.setOnClickListener(this);
		my_collection.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.set_pay_pwd_lay:
			//我的钱包
			intent = new Intent(context, WalletSetActivity.class);
			context.startActivity(intent);
			break;
		case R.id.my_collection:
			//我的收藏
			intent = new Intent(context, MyCollectionActivity.class);
			context.startActivity(intent);
			break;
		case R.id.my_orders_lay:
			//我的订单
			intent = new Intent(context, MyOrdersActivity.class);
			context.startActivity(intent);
			break;
		case R.id.my_consumption_lay:
			//消费记录
			intent = new Intent(context, IphoneExpandableListActivity.class);
			context.startActivity(intent);
			break;
		case R.id.user_msg_lay:
			//我的消息
			intent = new Intent(context, MyMsgActivity.class);
			context.startActivity(intent);
			break;
		case R.id.app_info_set_lay:
			//应用设置
			intent = new Intent(context, AppInfoSetActivity.class);
			context.startActivity(intent);
			break;
		case R.id.set_logout_lay:
				//退出 跳到登录页面
				SharedPreferences.Editor ed = userSP.edit();
				SharedPreferences.Editor ed1 = userPaySP.edit();
				ed.clear();
				ed1.clear();
				ed.commit();
				ed1.commit();
				api.logout();
				intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				((Activity)context).finish();
				break;
		default:
			break;
		}	
	}

	//检测更新
	public void checkUpdate(){
		if(!hasNetBeforeCall()){
			Toast.makeText(context, context.getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
		}else{
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "android");
			params.addQueryStringParameter("s", new Date().getTime()+"");
			new AccountCallback(context).update(params, mHandler);
		}
	}

	//查询未读消息个数
	public void queryCommonuserNoRedMsgNum(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("s", new Date().getTime()+"");
		new AccountCallback(context).queryCommonuserNoRedMsgNum(params, mHandler);
	}
	/***接口调用之前判断是否有网络**/
	protected Boolean hasNetBeforeCall(){
		NetStatusUtil netUtil = NetStatusUtil.getInstance(context);
		if(!netUtil.checkNetworkInfo()){//没有网络
			return false;
		}else{
			return true;
		}
	}


	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 1996619785:
				if(progressDialog != null)
					progressDialog.dismiss();
				if(b.getInt("code") == 1){//正确
					AppUpdateEntity updateEntity = (AppUpdateEntity)b.getSerializable("update");
					try {
						int versionCode = XMLParser.getVersionCode(context);
						if(Integer.parseInt(updateEntity.getVersion()) > versionCode){
							UpdateHandler updateMan = new UpdateHandler(context);
							updateMan.checkUpdate();
						}
						else
							Toast.makeText(context, "已经是最新版本!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(b.getInt("code") == 0){//异常
					Toast.makeText(context, context.getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, b.getString("message"), Toast.LENGTH_SHORT).show();
				}

				break;

			case 1996619863:

				if(b.getInt("code") == 1){//正确
					int num = b.getInt("num");

					Log.e("ooooooooooooo","数量ooooooooooooo： "+num);



					if(num > 0){
						if(badge3 == null){
							badge3 = new BadgeView(context, msg_num_tv);
						}
						badge3.setText(num+"");
						badge3.setBadgePosition(5);
						badge3.show();
					}else{
						if(badge3 != null){
							badge3.hide();
						}
					}
				}else if(b.getInt("code") == 0){//异常
					Toast.makeText(context, getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	private BadgeView badge3;//消息中心

	@Override
	public void onLogin(int arg0, GotyeUser arg1) {

	}

	@Override
	public void onLogout(int arg0) {
		Log.e("亲加退出结果1        : ","啊啊啊啊啊啊啊啊啊  ： "+arg0);

	}

	@Override
	public void onReconnecting(int arg0, GotyeUser arg1) {
	}


}
