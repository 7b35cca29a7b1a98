/*
 * Shows one web page inside a WebView, with a back button that closes the activity. onCreate sets
 * the layout, builds the page address in initView and then loads it in initWebView. initView must
 * run first because initWebView reads url. With no network only a toast appears. Otherwise a
 * loading dialog stays up until the page finishes.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.db.Constants;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于活动页面
 *
 */
public class AboutActivity extends BaseActivity{

	/**
	 * Filled by xUtils view injection instead of findViewById, and initWebView needs it to be set
	 * already.
	 */
	@ViewInject(R.id.webView)
	private WebView mWebView;
	private Button about_back_btn;
	WifiManager wifiManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this,R.layout.activity_government_deatils);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		initView();
		initWebView();
	}

	public void initView(){
		about_back_btn = (Button)findViewById(R.id.about_back_btn);
		about_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The address is Constants.ABOUT_URL plus a fixed page path.
		url = Constants.ABOUT_URL+"/"+"news.aspx?id=1158";
	}
	String url;
	/**
	 * 加载WebView
	 * */
	public void initWebView(){
		// Without a network the method returns before any WebView setup, so the view stays empty.
		if(!hasNetBeforeCall()){//没有网络
			toast (getResources().getString(R.string.has_no_net));
   		}else{//有网络

   		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// This placeholder HTML shows until loadUrl replaces it.
		mWebView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8",null);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);

		// 设置是否支持Zoom
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		showDialog("正在努力加载中");

		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 当某个加载过程中发生错误就调用这个方法。
			 */
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			/**
			 * 此方法可以拦截URL，如果我们自己处理就返回true,如果不处理就返回false
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the activity.
				view.loadUrl(url);
				return true;
			}

			/**
			 * 当整个页面加载完毕会调用这个事件。
			 */
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				// onPageFinished can fire several times, for example after link clicks, so
				// dismissal is tried only while a dialog reference exists.
				if (mProgressDialog != null) {
					dismissDialog();
				}
			}
		});

		/**
		 * 加载url
		 */
		mWebView.loadUrl(url);
		}
	}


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
