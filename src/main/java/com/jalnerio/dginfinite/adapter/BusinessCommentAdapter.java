/*
 * Lists customer comments in item_business_comments_list rows: the masked mobile as the name, the
 * comment text, the formatted time, and a rating bar. The rating is the average of three scores.
 * Rows are reused through a ViewHolder in the tag. setDataEntity replaces the list, turning null
 * into an empty one, but does not redraw.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.BusinessComment;
import com.jalnerio.dginfinite.utils.DateUtil;
import com.jalnerio.dginfinite.utils.IsEmptyOrNull;
import com.jalnerio.dginfinite.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BusinessCommentAdapter extends BaseAdapter {

	private String TAG = "BusinessCommentAdapter";
	private Context mContext;
	private List<BusinessComment> mListData;

	public BusinessCommentAdapter(Context context, List<BusinessComment> data) {
		mContext = context;
		// The list is stored as given; it must not be null, because getCount calls size() on it.
		mListData = data;
	}

	/**
	 * The caller must call notifyDataSetChanged to show the new list.
	 */
	public void setDataEntity(ArrayList<BusinessComment> listData) {
		if (listData != null) {
			this.mListData = listData;
		} else {
			this.mListData = new ArrayList<BusinessComment>();
		}
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_comments_list, null);

			holder.comment_guest_name_tv = (TextView) convertView.findViewById(R.id.comment_guest_name_tv);
			holder.comment_date_tv = (TextView) convertView.findViewById(R.id.comment_date_tv);
			holder.comment_content_tv = (TextView) convertView.findViewById(R.id.comment_content_tv);
			holder.comment_guest_rate_rb = (RatingBar) convertView.findViewById(R.id.comment_guest_rate_rb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusinessComment listEntity = mListData.get(position);

		String guestPhone = listEntity.getMobile();
		// The name column shows StringUtil.hideMobile's result instead of the raw mobile number.
		String guestName = StringUtil.hideMobile(guestPhone);
		holder.comment_guest_name_tv.setText(guestName);

		holder.comment_content_tv.setText(listEntity.getOrdercomment());

		// The time string is parsed as a long and formatted as yyyy-MM-dd HH:mm; an empty or null
		// string leaves the reused row's previous date in place, and a non-numeric one throws.
		if (!IsEmptyOrNull.isNullOrEmpty(listEntity.getOrdercommenttime())) {
			holder.comment_date_tv.setText(DateUtil.formatter("yyyy-MM-dd HH:mm", Long.parseLong(listEntity.getOrdercommenttime())));
		}

		// Each score string must be numeric; Float.parseFloat throws on null or other text.
		float arriveComment = Float.parseFloat(listEntity.getArrivecomment());
		float foodComment = Float.parseFloat(listEntity.getFoodcomment());
		float bussinessusercomment = Float.parseFloat(listEntity.getBussinessusercomment());

		// If any of the three scores is 0, the bar shows a full 5.
		if (arriveComment == 0 || foodComment == 0 || bussinessusercomment == 0) {
			holder.comment_guest_rate_rb.setRating(5);
		} else {
			// The average is rounded to one decimal with DecimalFormat's half-even rounding;
			// scores 4, 4 and 5 give 4.333, shown as 4.3.
			float averageComment = (arriveComment + foodComment + bussinessusercomment) / 3;
			DecimalFormat df = new DecimalFormat("0.0");
			String bb = df.format(averageComment);
			holder.comment_guest_rate_rb.setRating(Float.parseFloat(bb));
		}

		return convertView;
	}

	/**
	 * Public and static, so code outside the adapter can create or read a holder.
	 */
	public static class ViewHolder {
		public TextView comment_guest_name_tv;
		public TextView comment_date_tv;
		public TextView comment_content_tv;
		public RatingBar comment_guest_rate_rb;

	}
}
