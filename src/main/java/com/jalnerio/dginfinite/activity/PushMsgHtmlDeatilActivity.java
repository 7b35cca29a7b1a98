/*
 * Shows a pushed message as a web page and lets the user share it. The page URL is
 * Constants.HOST_URL plus the message id from the "url" extra. The WebView shows a placeholder and
 * a loading dialog until the page finishes, and any link the page tries to open becomes a
 * BusinessActivity launch instead. The share button hands the title, link and logo to OnekeyShare.
 */
package com.jalnerio.dginfinite.activity;

import android.content.Intent;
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
 * 消息详情页
 */
public class PushMsgHtmlDeatilActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These views are filled by xUtils view injection and are usable only after setLayout has run.
	 */
	@ViewInject(R.id.imageView_back)
	private ImageView mImageView;
	@ViewInject(R.id.imageView_share)
	private ImageView imageView_share;
	@ViewInject(R.id.webView_news)
	private WebView mWebView;
	private String url;
	private String logo;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: initView, initWebView and bindListener all use the injected views.
		setLayout(this, R.layout.activity_push_msg_deatil);
		initView();
		initWebView();
		bindListener();
	}
	
	public void initView(){
		Log.e("url", "啊啊啊啊啊啊啊啊啊啊这是消息详情页面");
		// Example: extra "42" gives HOST_URL + "/pushMsg/pushMsgDetail?oid=42"; a missing extra
		// gives "oid=null".
		url = Constants.HOST_URL
				+ "/pushMsg/pushMsgDetail?"
				+"oid="
				+getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		logo = getIntent().getStringExtra("logo");
		imageView_share.setOnClickListener(this);
		Log.e("url", url+"");
	}
	
	private void bindListener() {
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public void initWebView() {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Placeholder text shown until the real page from loadUrl replaces it.
		mWebView.loadDataWithBaseURL(null, "加载中。。", "text/html", "utf-8", null);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平滚动条
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.getSettings().setBuiltInZoomControls(false);// 设置是否开放多点触控。
		mWebView.getSettings().setSupportZoom(false);// 设置可否支持缩放。
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Closed in onPageFinished below, once the page has loaded.
		showDialog("正在努力加载中");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url啊啊啊啊urlurl啊啊啊啊url : ", url);
				// Takes everything after the first "=". Example: "…?businessname=abc" gives "abc",
				// while a URL with no "=" gives indexOf -1 and so the whole URL.
				String businessname = url.substring(url.indexOf("=")+1);
				Intent intnet = new Intent(PushMsgHtmlDeatilActivity.this,
						BusinessActivity.class);
				intnet.putExtra("jumpType", "msg");
				intnet.putExtra("businessname", businessname);
				startActivity(intnet);
				// Returning true keeps the WebView on the message page while the business screen
				// opens.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				if(mProgressDialog!=null){
					dismissDialog();
				}
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void clickTitleLeft() {
		
	}

	@Override
	protected void clickTitleRight() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 分享
		case R.id.imageView_share:
			goToShare();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择分享方式
	 */
	public void goToShare() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		String url_share=url+"&show=1";
		// The shared link is the page URL with "&show=1" added; it is reused below as the title
		// link, text, url and site URL.
		oks.setTitleUrl(url_share);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(title + "  " + url_share);
		// 分享图片，没有logo时使用默认图片
		if ("".equals(logo) || logo == null || "null".equals(logo)) {
			// Falls back to the server's default logo when the extra is empty, null or the literal
			// text "null".
			oks.setImageUrl(Constants.HOST_URL+"/images/logo/logo.png");
		} else {
			Log.e("logologologologologologologo ", logo);
			oks.setImageUrl(logo);
		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url_share);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url_share);

		// 启动分享GUI
		oks.show(this);
	}

}
