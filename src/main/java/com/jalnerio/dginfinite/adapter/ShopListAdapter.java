/*
 * Shows a list of shops, one row each, and starts a different screen from each button in a row.
 * The constructor takes the shop list, a context and a caller tag. Each call to getView reuses a
 * row through ViewHolder, then fills it from the ShopInfo at that position. The shop logo loads
 * through BitmapUtils, and CustomBitmapLoadCallBack stores the loaded URL on the ImageView so a
 * recycled row skips a reload for the same logo. The click listeners read mListData when they are
 * clicked, not when they are set, so they see whatever list setDataEntity installed last.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.activity.BusinessActivity;
import com.jalnerio.dginfinite.activity.FastFoodActivity;
import com.jalnerio.dginfinite.activity.GroupBuyActivity;
import com.jalnerio.dginfinite.activity.ShopOnMapActivity;
import com.jalnerio.dginfinite.callback.ShopInfoCallBack;
import com.jalnerio.dginfinite.entity.ShopInfo;
import com.jalnerio.dginfinite.utils.DistanceUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopInfo> mListData;
	private String TAG = "ShopListAdapter";
	private BitmapUtils bitmapUtils;

	/**
	 * Caller tag. The distance text is filled in only when it equals "HotWifiActivity". It must
	 * not be null, because getView calls equals on it.
	 */
	private String come;

	/**
	 * The BitmapUtils instance is built once per adapter and shows shop_no_logo for any logo that
	 * fails to load.
	 */
	public ShopListAdapter(Context context, List<ShopInfo> data,String come) {
		super();
		mContext = context;
		mListData = data;
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.shop_no_logo);
		this.come = come;
	}

	/**
	 * A null argument becomes an empty list, so getCount never throws. This does not call
	 * notifyDataSetChanged, so the caller must do that to refresh the list.
	 */
	public void setDataEntity(ArrayList<ShopInfo> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<>();
		}
	}

	public int getCount() {
		return mListData.size();
	}

	public Object getItem(int position) {
		return mListData.get(position);
	}

	/**
	 * The row position is used as the ID, so IDs are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views are looked up once, then kept in the tag. Recycled
		// rows read the holder back from the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hot_wifi_shop_list, null);
			holder.hot_shop_image_iv = (ImageView) convertView
					.findViewById(R.id.hot_shop_image_iv);
			holder.hot_shop_spread_iv = (ImageView) convertView
					.findViewById(R.id.hot_shop_spread_iv1);
			holder.hot_shop_rating_tv = (RatingBar) convertView
					.findViewById(R.id.hot_shop_rating_tv);
			holder.hot_shop_food_btn = (Button) convertView
					.findViewById(R.id.hot_shop_food_btn);
			holder.hot_shop_shopping_btn = (Button) convertView
					.findViewById(R.id.hot_shop_shopping_btn);
			holder.hot_shop_shop_btn = (Button) convertView
					.findViewById(R.id.hot_shop_shop_btn);
			holder.hot_shop_detail_lay = (RelativeLayout) convertView
					.findViewById(R.id.hot_shop_detail_lay);
			holder.hot_shop_name_tv = (TextView) convertView
					.findViewById(R.id.hot_shop_name_tv);
			holder.hot_shop_distance_tv = (TextView) convertView
					.findViewById(R.id.hot_shop_distance_tv);
			holder.hot_shop_comment_num_tv = (TextView) convertView
					.findViewById(R.id.hot_shop_comment_num_tv);
			holder.hot_shop_introduce_iv = (TextView) convertView
					.findViewById(R.id.hot_shop_introduce_iv);
			holder.hot_shop_introduce_down_tv = (TextView) convertView
					.findViewById(R.id.hot_shop_introduce_down_tv);
			holder.hot_shop_introduce_detail_iv = (TextView) convertView
					.findViewById(R.id.hot_shop_introduce_detail_iv);
			holder.hot_shop_position_iv = (TextView) convertView
					.findViewById(R.id.hot_shop_position_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The ImageView tag holds the URL last loaded into it. It is set only when a load
		// completes, so a recycled row that already shows this logo is left alone.
		final ShopInfo shopInfo = mListData.get(position);
		// 仅在图片地址变化时重新加载
		if (holder.hot_shop_image_iv.getTag() == null
				|| !holder.hot_shop_image_iv.getTag().toString()
						.equals(shopInfo.getLogoUrl())) {
			// Clearing the tag first means that if the row is recycled again before this load
			// finishes, the next bind sees no tag and loads again instead of trusting the old URL.
			holder.hot_shop_image_iv.setTag(null);
			bitmapUtils.display(holder.hot_shop_image_iv,
					shopInfo.getLogoUrl(), new CustomBitmapLoadCallBack(holder));
		}

		// A missing rate is written back into the ShopInfo as "5", so the item itself changes and
		// later binds see "5". Any other value must parse as a float for setRating.
		if (shopInfo.getRate() == null || shopInfo.getRate().equals("") || shopInfo.getRate().equals("null")) {
			shopInfo.setRate("5");
		}
		holder.hot_shop_rating_tv.setRating(Float.parseFloat(shopInfo.getRate()));
		holder.hot_shop_name_tv.setText(shopInfo.getTruename());
		if(!come.equals("HotWifiActivity")){
			holder.hot_shop_distance_tv.setText("");
		}else {
			holder.hot_shop_distance_tv.setText(DistanceUtil.getDistance(shopInfo.getDistance()));
		}
		// A missing comment count, whether null, empty or the text "null", is shown as "0".
		if (shopInfo.getCommentCount() == null || shopInfo.getCommentCount().equals("")
                || shopInfo.getCommentCount().equals("null")) {
			holder.hot_shop_comment_num_tv.setText("0");
		}else{
			holder.hot_shop_comment_num_tv.setText(shopInfo.getCommentCount());
		}
		// getIsSpread must not be null. Only "1" shows the spread badge. INVISIBLE keeps the
		// badge's space in the layout.
		if (shopInfo.getIsSpread().equals("1")) {
			holder.hot_shop_spread_iv.setVisibility(View.VISIBLE);
		}else {
			holder.hot_shop_spread_iv.setVisibility(View.INVISIBLE);
		}
		// 促销信息
		String info = shopInfo.getPromotionInfo();
		
		String detailInfo = shopInfo.getPromotionDetailInfo();
		// isMore selects the expanded state: the detail layout is shown with the down arrow, and a
		// missing headline leaves the first line blank. When collapsed, a missing headline falls
		// back to showing detailInfo in the first line too.
		if (shopInfo.isMore) {
			holder.hot_shop_detail_lay.setVisibility(View.VISIBLE);
			holder.hot_shop_introduce_down_tv.setBackgroundDrawable(mContext
					.getResources().getDrawable(
							R.drawable.hot_search_shop_detail_down));
			if (info != null && !info.equals("") && !info.equals("null")) {
				holder.hot_shop_introduce_iv.setText(info);
				holder.hot_shop_introduce_detail_iv.setText(detailInfo);
			} else {
				holder.hot_shop_introduce_iv.setText("");
				holder.hot_shop_introduce_detail_iv.setText(detailInfo);
			}
		} else {
			holder.hot_shop_detail_lay.setVisibility(View.GONE);
			holder.hot_shop_introduce_down_tv.setBackgroundDrawable(mContext
					.getResources().getDrawable(
							R.drawable.hot_search_shop_detail_up));
			
			if (info != null && !info.equals("") && !info.equals("null")) {
				holder.hot_shop_introduce_iv.setText(info);
				holder.hot_shop_introduce_detail_iv.setText(detailInfo);
			} else {
				holder.hot_shop_introduce_iv.setText(detailInfo);
				holder.hot_shop_introduce_detail_iv.setText(detailInfo);
			}
		}
		// The index shown is 1-based, so position 0 shows "1".
		holder.hot_shop_position_iv.setText(String.valueOf(position + 1));

		// Listeners are set again on every bind because recycled rows would otherwise keep the
		// previous shop's position. Each listener captures the final position and fetches the item
		// when clicked.
		holder.hot_shop_food_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FastFoodActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopInfo", mListData.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.hot_shop_shop_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BusinessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopInfo", mListData.get(position));
				// The cast requires mListData to be a Serializable list such as ArrayList, or it
				// throws ClassCastException. The receiver gets the whole list plus the index.
				bundle.putSerializable("shopInfoList", (Serializable) mListData);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		holder.hot_shop_shopping_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupBuyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopInfo", mListData.get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder.hot_shop_position_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopOnMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopInfo", mListData.get(position));
				
				bundle.putSerializable("shopInfoList", (Serializable) mListData);
				bundle.putInt("position", position);
				// The shop list and the position go to the map screen, so it can work with the
				// shop's neighbours as well as the selected shop.
				Log.e(TAG, "position---111----===="+position);

				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// Tapping the logo opens the same screen with the same extras as the shop button.
		holder.hot_shop_image_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BusinessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shopInfo", mListData.get(position));
                bundle.putSerializable("shopInfoList", (Serializable) mListData);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

		// The food button's label depends on whether the shop has take-out.
		if(!shopInfo.isHasTakeOut()){
			holder.hot_shop_food_btn.setText("商品");
		}else {
			holder.hot_shop_food_btn.setText("外卖");
		}
		// Only a null group-buy URL hides the button. An empty string still shows it.
		if(shopInfo.getGroupbuyurl()==null){
			holder.hot_shop_shopping_btn.setVisibility(View.GONE);
		}else {
			holder.hot_shop_shopping_btn.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private void loadImage(String imageUrl, ImageView imageView) {
		new ShopInfoCallBack(mContext).downloadImage(imageUrl, imageView);
	}

	private final static ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * Cross-fades the ImageView from the shared transparent layer to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Gives the default display behaviour plus tagging of the loaded URL, which getView uses to
	 * skip reloads.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// super puts the bitmap in the view first. The URI is then recorded as the tag, and
			// getView compares the next shop's logo URL against it.
			super.onLoadCompleted(container, uri, bitmap, config, from);
			container.setTag(uri);
		}
	}
	/**
	 * Caches the row's child views so that binding a recycled row needs no findViewById calls.
	 */
	public static class ViewHolder {
		public ImageView hot_shop_image_iv;
		public ImageView hot_shop_spread_iv;

		public RatingBar hot_shop_rating_tv;

		public Button hot_shop_food_btn;
		public Button hot_shop_shopping_btn;
		public Button hot_shop_shop_btn;

		public RelativeLayout hot_shop_detail_lay;

		public TextView hot_shop_name_tv;
		public TextView hot_shop_distance_tv;
		public TextView hot_shop_comment_num_tv;
		public TextView hot_shop_introduce_iv;
		public TextView hot_shop_introduce_down_tv;
		public TextView hot_shop_introduce_detail_iv;
		public TextView hot_shop_position_iv;
	}
}
