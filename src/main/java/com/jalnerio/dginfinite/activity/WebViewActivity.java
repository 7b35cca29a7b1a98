/*
 * Content detail screen that loads the address from the "url" extra into a WebView. It shows
 * placeholder text and a progress dialog while loading, then runs a page script each time a page
 * finishes. mWebView is never assigned by code here and gets its value only through its ViewInject
 * annotation, so it must be filled before initWebView runs.
 */
package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalnerio.dginfinite.R;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 内容详情页
 */
public class WebViewActivity extends BaseActivity {

	private String url;// 网页url

	@ViewInject(R.id.webView_news)
	private WebView mWebView;

	@ViewInject(R.id.imageView_back)
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(this, R.layout.activity_news_deatils);

		initView();
		initWebView();
	}

	public void initView() {

		// A missing extra leaves url null, and that null is what the final loadUrl receives.
		url = getIntent().getStringExtra("url");
	}

	/**
	 * 初始化webView
	 */
	public void initWebView() {

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8", null);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// SINGLE_COLUMN fits the content to screen width, which matches the disabled zoom and
		// hidden horizontal scrollbar.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局

		showDialog("正在努力加载中");
		mWebView.setWebViewClient(new WebViewClient() {

			// Load errors are ignored here, so the dialog is dismissed only when onPageFinished
			// runs.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用WebView加载显示url
				view.loadUrl(url);
				// 返回true
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);

				if (mProgressDialog != null) {
					dismissDialog();
				}
				// Calls resetImages, a script function the loaded page itself has to define, after
				// every finished page including followed links.
				mWebView.loadUrl("javascript:resetImages()");
			}
		});
		// 加载需要显示的网页
		mWebView.loadUrl(url);
	}

	/**
	 * 头部标题栏按钮点击事件，需要子类处理逻辑的则实现该方法，否则为空实现
	 */
	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

}
