/*
 * Shows a web page whose address comes from the "clickurl" intent extra. The title bar follows the
 * page title, and the back button closes the screen. onCreate must call initViews before
 * initWebView, because the chrome client writes each title into nav_title_tv. A progress dialog
 * opens before the first load and is dismissed whenever a page finishes loading.
 */
package com.jalnerio.dginfinite.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

public class WebActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "WebActivity";
	private TextView nav_title_tv;
	private Button nav_back_btn;
	private WebView nag_webView;
	private String url = "";// 网页url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav_webview);
		// If the extra is absent, url becomes null and replaces the empty default.
		url = this.getIntent().getStringExtra("clickurl");
		initViews();
		initWebView();
	}

	/**
	 * 初始化webView
	 */
	private void initWebView() {
		nag_webView = (WebView) findViewById(R.id.nag_webView);
		// Every title the page reports replaces the header text, so the header stays current as
		// the user follows links inside the WebView.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				nav_title_tv.setText(title);
			}
		};
		nag_webView.setWebChromeClient(wvcc);

		nag_webView.getSettings().setJavaScriptEnabled(true);
		nag_webView.getSettings().setDomStorageEnabled(true);// 设置可以使用localStorage

		nag_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Loads an empty HTML document first; the real address is loaded only at the end of this
		// method, after both clients are attached.
		nag_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		nag_webView.setHorizontalScrollBarEnabled(false);
		nag_webView.setHorizontalScrollbarOverlay(false);
		nag_webView.getSettings().setBuiltInZoomControls(false);
		nag_webView.getSettings().setSupportZoom(false);

		showDialog("正在努力加载中");

		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用WebView加载显示url
				nag_webView.loadUrl(url);
				// 返回true
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				nag_webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);

				// The null check guards the dismiss, because onPageFinished runs again for each
				// later page the user opens here.
				if (mProgressDialog != null) {
					dismissDialog();
				}
			}
		};
		nag_webView.setWebViewClient(wvc);
		// 加载需要显示的网页
		nag_webView.loadUrl(url);
	}

	private void initViews() {
		nav_back_btn = (Button) findViewById(R.id.nav_back_btn);
		nav_title_tv = (TextView) findViewById(R.id.nav_title_tv);
		nav_back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back button registers this listener, so other ids fall through and do nothing.
		switch (view.getId()) {
		case R.id.nav_back_btn:
			finish();
			break;
		}
	}

	/*
	 * 头部标题栏按钮点击事件，需要子类处理逻辑的则实现该方法，否则为空实现
	 */
	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

}
