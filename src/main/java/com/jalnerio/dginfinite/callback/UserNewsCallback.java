/*
 * Fetches the user news list from the main host and loads news images into ImageViews.
 * getUserNewsList sends a GET directly through HttpUtil, without the auto-login wrapper used for
 * invoices. It parses data.list with decodeUserNewsList and posts the entries as "userNewsList" to
 * the caller's Handler, sending code 0 for transport or parse failures. The three image methods
 * each build a fresh BitmapUtils and display the image asynchronously. On success they also put a
 * bitmap into the shared ImageLoader memory cache under the requested URL, so later lookups by
 * that URL can skip the download.
 */
package com.jalnerio.dginfinite.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.jalnerio.dginfinite.model.HttpUtil;
import com.jalnerio.dginfinite.utils.ImageLoader;
import com.jalnerio.dginfinite.utils.ImageUtils;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.JsonUtil;
import com.jalnerio.dginfinite.utils.SDCardUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取用户新闻回调函数
 * 
 */
public class UserNewsCallback {

	private Context mContext;
	private String TAG = "UserNewsCallback";
	/**
	 * Obtained once per callback object; the image methods cache bitmaps in it keyed by the exact
	 * imageUrl string they were given.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public UserNewsCallback(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 获取用户新闻列表
	 * 
	 * @param params
	 * @param handler
	 */
	public void getUserNewsList(RequestParams params, final Handler handler) {

		String url = Constants.HOST_URL + "/userNews/queryAllUserNews?";
		HttpUtil.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(!JsonUtil.isJson(responseInfo, mContext)){
							
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619860;
							m.setData(bundle);
							handler.sendMessage(m);
						}else{
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								Bundle bundle = new Bundle();
								// Unlike the invoice and pay callbacks, no "message" is put in the
								// bundle here: only code and, on result 1, the parsed list.
								bundle.putInt("code", json.getInt("result"));
								if (json.getInt("result") == 1) {
									JSONObject data = new JSONObject(json.getString("data"));
									// 解析
									List<UserNewsEntity> userNewsList = decodeUserNewsList(data);
	
									bundle.putSerializable("userNewsList", (Serializable) userNewsList);
								}
								Message m = new Message();
								m.what = 1996619860;
								m.setData(bundle);
								handler.sendMessage(m);
							} catch (JSONException e) {
								Log.i(TAG, "异常");
								e.printStackTrace();
								Bundle bundle = new Bundle();
								bundle.putInt("code", 0);
								Message m = new Message();
								m.what = 1996619860;
								m.setData(bundle);
								handler.sendMessage(m);
							}

						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is reported twice, as a toast and as code 0 to the
						// handler. There is no separate 901 case here.
						Toast.makeText(mContext, "通信错误",
								Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619860;
						m.setData(bundle);
						handler.sendMessage(m);

					}
				});
	}

	// 解析用户新闻列表
	public List<UserNewsEntity> decodeUserNewsList(JSONObject json) {
		// Any JSONException stops parsing and returns the entries read so far, so the caller gets
		// a partial list rather than an error code.
		List<UserNewsEntity> userNewsList = new ArrayList<UserNewsEntity>();
		try {
			JSONArray list = json.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);

				UserNewsEntity userNews = new UserNewsEntity();
				userNews.setOid(obj.getInt("oid"));
				userNews.setTitle(obj.getString("title"));
				userNews.setNew_lead(obj.getString("new_lead"));
				// An empty or null logo_image is stored as "", so callers can test for no image.
				// Otherwise the relative path is prefixed with Constants.HOST_IMAGES_URL; for
				// example, "a/b.png" becomes HOST_IMAGES_URL + "a/b.png".
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("logo_image"))) {
					userNews.setLogo_image("");
				} else {
					userNews.setLogo_image(Constants.HOST_IMAGES_URL
							+ obj.getString("logo_image"));

				}
				userNewsList.add(userNews);
			}
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return userNewsList;
	}
	
	
	/**
	 * 下载图片
	 * @param imageUrl
	 * @param imageView
	 */
	public void downloadImage(final String imageUrl, final ImageView imageView){
		//网络下载异步加载图片
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		// The view shows a copy with corners rounded by ImageUtils.toRoundCorner(bitmap, 30), not
		// the raw image. The memory cache also receives a rounded copy, so a cache lookup by this
		// URL returns the rounded form.
		bitmapUtils.display(imageView, imageUrl,new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {
				if (bitmap != null) {
					imageView.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 30));
					imageLoader.addBitmapToMemoryCache(imageUrl, ImageUtils.toRoundCorner(bitmap, 30));
					Log.i(TAG, "图片下载成功");
				}
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				// A failed load is only logged; nothing is added to the memory cache.
				Log.i(TAG, "图片下载失败");
			}
		});
		
	}
	
	/**
	 * 下载缩略图
	 * @param imageUrl
	 * @param imageView
	 */
	public void downloadThumbnailImage(final String imageUrl, final ImageView imageView){
		//网络下载异步加载图片
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, imageUrl, new BitmapLoadCallBack<View>() {
			@SuppressLint("NewApi")
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {
				if (bitmap != null) {
					// Both calls use setBackgroundDrawable, since setBackground needs API 16; the
					// second sets the drawable that is actually shown.
					imageView.setBackgroundDrawable(null);
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// Unlike downloadImage, the unrounded bitmap is both shown and cached, and it
					// is set as the view's background rather than its image content.
					imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
				}
			}
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				// Here a failed load shows a toast, whereas the other two image methods only log
				// it.
				Toast.makeText(mContext, "通信错误",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 下载图片到磁盘
	 * @param imageUrl
	 * @param imageView
	 */
	public void downloadImageToDisk(final String imageUrl, final ImageView imageView){
		// This BitmapUtils uses SDCardUtil.IMAGE_PATH as its disk cache location and shows
		// ic_launcher while loading. It decodes with RGB_565, which drops alpha and uses two bytes
		// per pixel.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext, SDCardUtil.IMAGE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bitmapUtils.display(imageView, imageUrl,new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {
				// Completion is handled as in downloadImage: the rounded copy goes to the view and
				// to the memory cache, and a null bitmap is ignored.
				if (bitmap != null) {
					imageView.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 30));
					imageLoader.addBitmapToMemoryCache(imageUrl, ImageUtils.toRoundCorner(bitmap, 30));
					Log.i(TAG, "图片下载成功");
				}
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				Log.i(TAG, "图片下载失败");
			}
		});
	}
	

}
