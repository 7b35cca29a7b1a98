/*
 * Lists news entries in two kinds of row. Entries without a logo image use item_news_no_logo with
 * title and lead. Entries with one use item_news_has_logo and also load the image through xUtils
 * BitmapUtils. getViewTypeCount and getItemViewType tell the list about the two kinds, so a
 * recycled row handed to getView always comes from the layout that is needed.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.UserNewsEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 新闻列表：有图和无图两种行；行id为位置
 */
public class UserNewsListMoreAdapter extends BaseAdapter {
	private Context context;
	private List<UserNewsEntity> list;
	private BitmapUtils bitmapUtils;

	public UserNewsListMoreAdapter(Context context, List<UserNewsEntity> list) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must only return values below this count, here 0 and 1, or the list's
		// recycling breaks.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String logo = list.get(position).getLogo_image();
		// A null or empty logo gives type 0 and any other text gives type 1; a logo of only spaces
		// still counts as present.
		return logo == null || "".equals(logo) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserNewsEntity news = list.get(position);
		// Each branch looks up its own ids, because the two layouts name their views differently.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_news_no_logo, null);
			}
			((TextView) convertView.findViewById(R.id.news_name2)).setText(news.getTitle());
			((TextView) convertView.findViewById(R.id.news_introduce2)).setText(news.getNew_lead());
		} else {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_news_has_logo, null);
			}
			((TextView) convertView.findViewById(R.id.news_name)).setText(news.getTitle());
			((TextView) convertView.findViewById(R.id.news_introduce)).setText(news.getNew_lead());
			bitmapUtils.display((ImageView) convertView.findViewById(R.id.news_image), news.getLogo_image());
		}
		return convertView;
	}
}
