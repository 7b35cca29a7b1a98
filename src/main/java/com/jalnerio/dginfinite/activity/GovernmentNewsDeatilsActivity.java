/*
 * Shows one government news item in a WebView and lets the user share it. The "url" intent extra
 * is appended as the oid of a detail path on Constants.HOST_URL; "title" and "logo" are kept for
 * sharing. A progress dialog is shown while the page loads and closed in onPageFinished. After
 * loading, the page's resetImages script is run. Sharing uses ShareSDK's OnekeyShare with a share
 * link derived from the page URL.
 */
package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.db.Constants;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 政务新闻详情
 *
 */
public class GovernmentNewsDeatilsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled in through xUtils view injection from the annotated ids; onCreate uses these views
	 * only after setLayout.
	 */
	@ViewInject(R.id.imageView_back)
	private ImageView mImageView;

	@ViewInject(R.id.webView_news)
	private WebView mWebView;
	
	private String url,title,logo;
	
	@ViewInject(R.id.imageView_share)
	private ImageView imageView_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_news_deatils);
		initView();
		initWebView();
		bindListener();
	}

	/** 初始化控件 **/
	public void initView() {
		// The extra is only the oid, not a full address; for example, "42" gives HOST_URL +
		// "/userNews/newDetail?oid=42".
		url=Constants.HOST_URL + "/userNews/newDetail?oid=" + getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		logo=getIntent().getStringExtra("logo");
		imageView_share.setOnClickListener(this);
		Log.e("url", url);
	}

	/** 绑定监听器 **/
	private void bindListener() {
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initWebView() {

		// 滚动条空间的滚动条风格
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Placeholder text is shown until the real page replaces it.
		mWebView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8", null);
		// 水平滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		//是否使用叠加风格
		mWebView.setHorizontalScrollbarOverlay(false);

		// 是否显示缩放按钮
		mWebView.getSettings().setBuiltInZoomControls(false);
		// 设置是否支持缩放
		mWebView.getSettings().setSupportZoom(false);
		// JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 自适应屏幕
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Stays open until onPageFinished dismisses it.
		showDialog("正在努力加载中");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			// 覆盖网页在本地加载（不调用系统浏览器）
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps followed links inside this WebView.
				view.loadUrl(url);
				return true;
			}

			// 页面加载完毕
			@Override
			public void onPageFinished(WebView view, String url) {
				 mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				if (mProgressDialog != null) {
					dismissDialog();
				}
				// Calls a resetImages function that the loaded page itself must define.
				mWebView.loadUrl("javascript:resetImages()");
			}
		});

		mWebView.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_share:
			goToShare();
			break;
		default:
			break;
		}
	}
	/**
	 * 分享
	 */
	public void goToShare() {
		// The SDK is initialised on every share, before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		// Appending "&show=1" works because the page URL already has a query string.
		String url_share= url+"&show=1";
		oks.setTitleUrl(url_share);
		oks.setText(title+"  "+url_share);
		// Empty, null and the literal text "null" all fall back to the host's default logo image.
		if("".equals(logo)||logo==null||"null".equals(logo)){
			oks.setImageUrl(Constants.HOST_URL + "/images/logo/logo.png");
		}else{
			Log.e("logologologologologologologo ", logo);
			oks.setImageUrl(logo);
		}
		oks.setUrl(url_share);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url_share);

		oks.show(this);

	}
	@Override
	protected void clickTitleLeft() {
		
	}
	@Override
	protected void clickTitleRight() {
		
	}
}
