/*
 * Feeds a ViewPager with one page per ad. Each page is inflated from viewpager_item, and its image
 * is loaded by xUtils BitmapUtils from the ad's image address. instantiateItem adds the page to
 * the container and returns the page itself as the key, which isViewFromObject compares and
 * destroyItem removes again. Tapping a page opens its jump address in whatever app handles the
 * link.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.AdvertisementInfo;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Pages of ad banners: each shows the ad's image and opens its jump address when tapped.
 */
public class BannerAdapter extends PagerAdapter {

	private final Context context;
	private final List<AdvertisementInfo> ads;
	private final BitmapUtils bitmapUtils;

	public BannerAdapter(Context context, List<AdvertisementInfo> ads) {
		this.context = context;
		this.ads = ads;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as no pages, so the pager never calls instantiateItem and ads.get is
		// never reached.
		return ads == null ? 0 : ads.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = View.inflate(context, R.layout.viewpager_item, null);
		ImageView image = (ImageView) page.findViewById(R.id.image);
		final AdvertisementInfo ad = ads.get(position);
		bitmapUtils.display(image, ad.getImageurl());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ad.getJumpurl();
				// A null or empty jump address makes the tap do nothing.
				if (!IsEmptyOrNull.isNullOrEmpty(url)) {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
