/*
 * Shows a shop's group-buy web page inside the app. init reads the ShopInfo passed in the intent
 * under "shopInfo", titles the screen with its truename, and asks the server for the shop's
 * details by businessname through ShopInfoCallBack. The reply comes back to MyHandler, which
 * dismisses the request dialog and, on success, stores the details in shopInfo2 and calls
 * initWebView to load that shop's groupbuyurl. Two progress dialogs are in play: progressDialog
 * covers the server request, and the dialog opened by showDialog covers the page load until
 * onPageFinished.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.lidroid.xutils.http.RequestParams;

public class GroupBuyActivity extends BaseActivity{

	private Button group_buy_back_btn;
	private WebView group_buy_webView;
	private TextView group_buy_title_tv;
	private Dialog progressDialog;
	/**
	 * shopInfo is the summary handed in by the caller. shopInfo2 is the detailed record from the
	 * server, set only by MyHandler, and initWebView needs it non-null.
	 */
	private ShopInfo shopInfo = null;
	private ShopInfo shopInfo2 = null;
	private String url;
	private MyHandler mHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_group_buy);
		init();
	}
	
	public void init(){
		group_buy_back_btn = (Button)findViewById(R.id.group_buy_back_btn);
		group_buy_webView = (WebView)findViewById(R.id.group_buy_webView);
		group_buy_title_tv = (TextView)findViewById(R.id.group_buy_title_tv);
		
		group_buy_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Without this extra no request is made, and the screen keeps only its back button and
		// empty WebView.
		shopInfo = (ShopInfo)getIntent().getSerializableExtra("shopInfo");
		if (shopInfo!=null) {
			group_buy_title_tv.setText(shopInfo.getTruename() + "团购");
			getShopInfo(shopInfo.getBusinessname());
		}
	}
	
	public void initWebView(){
		// Only MyHandler calls this, after it has checked that shopInfo2 is non-null.
		url = shopInfo2.getGroupbuyurl();
		WebSettings mWebSettings = group_buy_webView.getSettings();  
		mWebSettings.setUseWideViewPort(true);
		/**缩小内容以适应屏幕宽度*/
		mWebSettings.setLoadWithOverviewMode(true);
		/**是否使用内置缩放机制*/
		mWebSettings.setBuiltInZoomControls(true);
		/**设置支持缩放*/
		mWebSettings.setSupportZoom(true);
		group_buy_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		/***加载前先显示占位文字*****/
		group_buy_webView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8", null);
		/**设置是否水平滚动条*/
		group_buy_webView.setHorizontalScrollBarEnabled(false);
		/**
		 * 滚动条的附加功能启用或禁用的设置
		 */
		group_buy_webView.setHorizontalScrollbarOverlay(false);
		/**
		 * 启用或禁用的WebView的缩放机制具有（默认：假）
		 */
		group_buy_webView.getSettings().setBuiltInZoomControls(false);
		/**
		 * 启用或禁用WebView的支持缩放（默认：真）
		 */
		group_buy_webView.getSettings().setSupportZoom(false);
		// Opened before any URL is requested and closed by onPageFinished below.
		showDialog("正在努力加载中");
		group_buy_webView.setWebViewClient(new WebViewClient() {
			/**在当前WebView中打开链接*/
			public boolean shouldOverrideUrlLoading(WebView view, String url) {                    
				// Links load in this same WebView rather than being handed to another app.
				view.loadUrl(url);
				/**true表示已自行处理，不交给外部浏览器*/
				return true;
			}
			/**页面加载完成*/
			public void onPageFinished(WebView view, String url) {
				group_buy_webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				// onPageFinished also fires for later pages opened from links, so the null check
				// skips dismissal when no dialog is open.
				if(mProgressDialog != null) 
				dismissDialog();
			};
			/**页面加载失败*/
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {}
		});
		//加载页面
		group_buy_webView.loadUrl(url);
	}
	
	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Dismissing before the switch ends the request spinner for every reply, whether it
			// succeeded or failed.
			if(progressDialog != null) 
            	progressDialog.dismiss();
	        
			switch (msg.what) {
			// This is the only message code handled; any other code only dismisses the dialog.
			case 1996750916:
				// Code 1 means success, 0 means a network problem, and any other code shows the
				// server's message. A successful reply with no "shopDetail" leaves the page blank.
				if(b.getInt("code") == 1){
					shopInfo2 = (ShopInfo)b.getSerializable("shopDetail");
					if(shopInfo2 != null){
						initWebView();
					}
				}else if(b.getInt("code") == 0){
					//处理网络问题
					toast(getResources().getString(R.string.has_no_net));
				} else {
					//显示服务器返回的错误消息
					toast(b.getString("message"));
				}
				break;

			default:
				break;
			}
		}
	}
	
	private void getShopInfo(String businessname) {
		// When offline, no dialog is shown and no request is sent.
		if (!hasNetBeforeCall()) {
			toast(getResources().getString(R.string.has_no_net));
		} else {
			// Kept in a field so that MyHandler can dismiss it when the reply arrives.
			progressDialog = PublishProgressDialog.createLoadingDialog(mContext, "正在进行加载");
			progressDialog.show();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("businessname", businessname);
			ShopInfoCallBack shopInfoCallBack = new ShopInfoCallBack(mContext);
			// The result is delivered asynchronously as a Message to mHandler.
			shopInfoCallBack.getShopInfo(params, mHandler);
		}
	}
	
}
