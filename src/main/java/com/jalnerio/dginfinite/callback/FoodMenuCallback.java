/*
 * Wraps server calls for a food menu list and for adding a business to, or removing it from, the
 * user's collection, plus three ways of loading an image into an ImageView. The three request
 * methods send a GET through BaseHttpCallback.requestWithAutoLogin and answer asynchronously by
 * posting a Message to the caller's Handler. Each method uses its own what value. The Bundle
 * carries "code": 0 for non-JSON replies, parse errors and network failures, otherwise the
 * server's "result". getFoodMenu hands the reply's "data" object to decodeMenuList, which builds
 * FoodMenu entities, and the download methods share the ImageLoader memory cache, keyed by image
 * URL.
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
import com.jalnerio.dginfinite.entity.FoodMenu;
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

public class FoodMenuCallback {
	private String TAG = "FoodMenuCallback";
	/**
	 * Used for the JSON check, the toasts and each new BitmapUtils, and held for the lifetime of
	 * this object.
	 */
	private Context mContext;
	/**
	 * One ImageLoader instance shared by all three download methods; each successful load stores a
	 * bitmap under its URL there.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public FoodMenuCallback(Context ctx) {
		super();
		mContext = ctx;
	}

	
	/**
	 * 获取食物列表
	 * @param params
	 * @param handler
	 */
	public void getFoodMenu(final RequestParams params, final Handler handler) {
		// Requested with GET; params supplies the request values.
		String url  = Constants.HOST_URL + "/foodMenu/queryAllFoods?";
		BaseHttpCallback http = new BaseHttpCallback();
		
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						// A body that is not JSON still reaches the handler, with code 0 and no
						// "foodmenu" key, so the caller gets a message on this path too.
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619792;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);

							Bundle bundle = new Bundle();	
							// "code" holds the server's result as it is; only 1 adds the menu
							// list, and any other value is passed on without data.
							bundle.putInt("code", json.getInt("result"));
							if (json.getInt("result") == 1) {
								// "data" is read as a string and parsed again, so it must be the
								// text of a JSON object holding a "list" array, or this throws and
								// code 0 is sent.
								JSONObject data = new JSONObject(json.getString("data"));
								// The cast holds because decodeMenuList returns an ArrayList; the
								// handler reads it back with getSerializable("foodmenu").
								bundle.putSerializable("foodmenu", (Serializable) decodeMenuList(data));
							} 
							Message m = new Message();
							m.what = 1996619792;
							m.setData(bundle);
							handler.sendMessage(m);
						} catch (JSONException e) {
							Log.i(TAG, "异常");
							e.printStackTrace();
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996619792;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows a toast through mContext and then sends code 0
						// under the same what value, so the handler needs no separate failure
						// path.
						Toast.makeText(mContext, "通信错误", Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996619792;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
	
	/**
	 * Builds one FoodMenu per element of json's "list" array, in array order. A missing "list", or
	 * any missing or mistyped field, stops the loop: entries built before the bad element are
	 * returned and the rest are dropped. An empty list can therefore mean either no items or a bad
	 * first item.
	 */
	public List<FoodMenu> decodeMenuList(JSONObject json){
		List<FoodMenu> foodMenus = new ArrayList<FoodMenu>();
		try {
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.getJSONObject(i);
				FoodMenu foodMenu = new FoodMenu();
				foodMenu.setBusinessuser(obj.getString("businessuser"));
				foodMenu.setCategory(obj.getInt("category"));
				foodMenu.setDetailinfo(obj.getString("detailinfo"));
				//判断图片地址为空,只有一张图片一张图片,有两张图片只获取第一张图片,检查是否有多张图片,用;来识别
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("images"))) {
					foodMenu.setImages("");
				} else if (obj.getString("images").contains(",;")) {
					// For "a.jpg,;b.jpg", indexOf(";") is 6, so substring(0, 5) gives "a.jpg",
					// cutting the comma as well. A value without ",;", even one with a plain ";",
					// falls to the else branch and is kept whole.
					foodMenu.setImages(Constants.HOST_IMAGES_URL + obj.getString("images").substring(0, obj.getString("images").indexOf(";")-1));
				} else {
					// Every non-empty value gets the HOST_IMAGES_URL prefix, while an empty one
					// stays "", so callers can test for no image without stripping a host.
					foodMenu.setImages(Constants.HOST_IMAGES_URL + obj.getString("images"));
				}
				// An empty or null "mark" becomes ""; getString still throws if the key is absent,
				// which ends the loop as described above.
				if (IsEmptyOrNull.isNullOrEmpty(obj.getString("mark"))) {
					foodMenu.setMark("");
				} else {
					foodMenu.setMark(obj.getString("mark"));
				}
				foodMenu.setMenucode(obj.getString("menucode"));
				foodMenu.setMenuname(obj.getString("menuname"));
				foodMenu.setOid(obj.getInt("oid"));
				foodMenu.setOprice(obj.getDouble("oprice"));
				foodMenu.setPprice(obj.getDouble("pprice"));
				foodMenus.add(foodMenu);
			}
			return foodMenus;
		} catch (JSONException e) {
			Log.i(TAG, "解析异常");
			e.printStackTrace();
		}
		return foodMenus;
	}
	
	/**
	 * Adds a collection entry with GET; replies reach the handler under their own what value,
	 * carrying "code" and, when the reply parses, the server's "message".
	 */
	public void collectShop(final RequestParams params, final Handler handler) {
		String url  = Constants.HOST_URL + "/userCollectBusiness/add?";
		BaseHttpCallback http = new BaseHttpCallback();
		
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750912;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);

							Bundle bundle = new Bundle();	
							bundle.putInt("code", json.getInt("result"));
							// On every parsed reply, "message" is read before the result check, so
							// a reply without "message" goes to the catch and sends only code 0.
							bundle.putString("message", json.getString("message"));
							if (json.getInt("result") == 1) {
							} 
							Message m = new Message();
							m.what = 1996750912;
							m.setData(bundle);
							handler.sendMessage(m);
						} catch (JSONException e) {
							Log.i(TAG, "异常");
							e.printStackTrace();
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750912;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "通信错误", Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750912;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
	
	/**
	 * Same flow as collectShop against the deleteByBusinessname endpoint, with a different what
	 * value, so one handler can tell an add reply from a removal reply.
	 */
	public void cancelCollet(final RequestParams params, final Handler handler) {
		String url  = Constants.HOST_URL + "/userCollectBusiness/deleteByBusinessname?";
		BaseHttpCallback http = new BaseHttpCallback();
		
		http.requestWithAutoLogin(url, HttpRequest.HttpMethod.GET, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, responseInfo.result);
						if (!JsonUtil.isJson(responseInfo, mContext)) {
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750913;
							m.setData(bundle);
							handler.sendMessage(m);
							return;
						}
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);

							Bundle bundle = new Bundle();	
							bundle.putInt("code", json.getInt("result"));
							// As in collectShop, a reply without "message" falls to the catch, so
							// code 0 is sent even when result was 1.
							bundle.putString("message", json.getString("message"));
							if (json.getInt("result") == 1) {
							} 
							Message m = new Message();
							m.what = 1996750913;
							m.setData(bundle);
							handler.sendMessage(m);
						} catch (JSONException e) {
							Log.i(TAG, "异常");
							e.printStackTrace();
							Bundle bundle = new Bundle();
							bundle.putInt("code", 0);
							Message m = new Message();
							m.what = 1996750913;
							m.setData(bundle);
							handler.sendMessage(m);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "通信错误", Toast.LENGTH_SHORT)
								.show();
						Bundle bundle = new Bundle();
						bundle.putInt("code", 0);
						Message m = new Message();
						m.what = 1996750913;
						m.setData(bundle);
						handler.sendMessage(m);
					}
				}, mContext);
	}
	/**
	 * Loads imageUrl with a new BitmapUtils on each call. On success the view gets a copy made by
	 * ImageUtils.toRoundCorner with 30, and a second such copy goes into the shared cache under
	 * imageUrl, so later cache hits are rounded too. A failed load only logs.
	 */
	public void downloadImage(final String imageUrl, final ImageView imageView) {
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, imageUrl,
		         new BitmapLoadCallBack<View>() {
		             @Override
		             public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		                 // A null bitmap leaves the view as BitmapUtils left it and caches
		                 // nothing.
		                 if (bitmap != null) {
		                	 imageView.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 30));
		                	 imageLoader.addBitmapToMemoryCache(imageUrl, ImageUtils.toRoundCorner(bitmap, 30));
		                	 Log.i(TAG, "图片下载成功");
		                 }
		             }
		             @Override
		             public void onLoadFailed(View view, String url, Drawable drawable) {
		            	 Log.i(TAG, "图片下载失败");
		             }
		         });
	}
	/**
	 * Unlike downloadImage, the bitmap is set as the view's background without rounding, and the
	 * same unrounded bitmap is cached; a failed load shows a toast instead of logging.
	 */
	public void downloadThumbnailImage(final String imageUrl,final ImageView imageView) {
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(imageView, imageUrl,
		         new BitmapLoadCallBack<View>() {
		             @SuppressLint("NewApi")
					@Override
		             public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		                 if (bitmap != null) {
		                	 // Clears the old background first, then wraps the bitmap in a
		                	 // BitmapDrawable, since setBackgroundDrawable takes a Drawable.
		                	 imageView.setBackgroundDrawable(null);
		                	 imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		                	 imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
		                 }
		             }
		             @Override
		             public void onLoadFailed(View view, String url, Drawable drawable) {
		            	 Toast.makeText(mContext, "通信错误", Toast.LENGTH_SHORT).show();
		             }
		         });
	}
	public void downloadImageToDisk(final String imageUrl, final ImageView imageView) {
		// Same display and caching as downloadImage, but BitmapUtils is given
		// SDCardUtil.IMAGE_PATH as its disk cache path.
		BitmapUtils bitmapUtils = new BitmapUtils(mContext, SDCardUtil.IMAGE_PATH);
		// ic_launcher is shown in the view while the load is pending.
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel;
		// a 100x100 image takes 20,000 bytes instead of 40,000.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(imageView, imageUrl,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View view, String url,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (bitmap != null) {
							
		                	 imageView.setImageBitmap(ImageUtils.toRoundCorner(bitmap, 30));
		                	 imageLoader.addBitmapToMemoryCache(imageUrl, ImageUtils.toRoundCorner(bitmap, 30));
		                	 Log.i(TAG, "图片下载成功");
		                 }
					}
					
					@Override
					public void onLoadFailed(View view, String url,
							Drawable drawable) {
						Log.i(TAG, "图片下载失败");
					}
				});
	}
}
