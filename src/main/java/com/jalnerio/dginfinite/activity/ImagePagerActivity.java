/*
 * Reads an array of image URLs from the IMAGES extra and shows them in a ViewPager, one inflated
 * page per URL. One BitmapUtils, shared by the adapter, loads every page's image. Each page hides
 * its loading view when the load succeeds or fails, and failed loads show a fixed failure image. A
 * missing extra gives an empty array and so no pages.
 */
package com.jalnerio.dginfinite.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnerio.dginfinite.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * A shop's photos full screen, one page each: the image URLs come as the String[] extra
 * IMAGES (BusinessActivity), each page shows its loading indicator until the photo is there.
 */
public class ImagePagerActivity extends BaseActivity {
	/**
	 * The extra key under which callers put the String[] of URLs.
	 */
	public static final String IMAGES = "com.pureman.universalimageloader.IMAGES";

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		String[] imageUrls = getIntent().getStringArrayExtra(IMAGES);
		pager = (ViewPager) findViewById(R.id.pager);
		// A null extra becomes an empty array, so getCount returns 0 instead of failing.
		pager.setAdapter(new ImagePagerAdapter(imageUrls == null ? new String[0] : imageUrls));
	}

	@Override
	protected void clickTitleLeft() {
	}

	@Override
	protected void clickTitleRight() {
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private final String[] images;
		/**
		 * One loader serves every page, so the failure image set in the constructor applies to all
		 * of them.
		 */
		private final BitmapUtils bitmapUtils = new BitmapUtils(ImagePagerActivity.this);

		ImagePagerAdapter(String[] images) {
			this.images = images;
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.shop_no_logo);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.pager_image);
			final View loading = page.findViewById(R.id.loading);
			// Because a callback is given, the callback sets the bitmap, or the drawable passed on
			// failure, itself after hiding the loading view.
			bitmapUtils.display(imageView, images[position], new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					loading.setVisibility(View.GONE);
					view.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView view, String uri, Drawable drawable) {
					loading.setVisibility(View.GONE);
					view.setImageDrawable(drawable);
				}
			});
			// The adapter must add the page to the container itself; the pager does not add it.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned.
			container.removeView((View) object);
		}
	}
}
