/*
 * Shows the page named by the "url" extra in a WebView, with JavaScript on and a single-column
 * layout. Every followed link stays inside the same view, and the back image closes the screen.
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
 * 便民服务网页（extra "url"）
 */
public class BianMinDeatilsActivity extends BaseActivity {

	@ViewInject(R.id.webView_bianmin)
	private WebView mWebView;

	@ViewInject(R.id.imageView_back)
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @ViewInject fields are used just below, so setLayout must have filled them by this
		// point.
		setLayout(this, R.layout.activity_bianmin_deatils);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new WebViewClient() {
			// 在本页面内打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing the link on.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void clickTitleLeft() {

	}

	@Override
	protected void clickTitleRight() {

	}
}
