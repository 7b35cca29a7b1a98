/*
 * Shows each message category as a row of item_top_msg with its name, the newest title and its
 * time. When a category has unread messages, a BadgeView with the count is pinned to the top right
 * of the name. Views are looked up per bind with no holder, since nothing is recycled.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.TopMsgEntity;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

/**
 * 消息中心 -- 消息类别适配器: name, newest title and time, and a badge with the unread count.
 */
public class TopMsgListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TopMsgEntity> mListData;

	public TopMsgListAdapter(Context context, List<TopMsgEntity> data) {
		this.mContext = context;
		this.mListData = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row each time, so an old badge never carries over (as in ChildMsgListAdapter).
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_top_msg, null);
		TextView top_msg_name = (TextView) convertView.findViewById(R.id.top_msg_name);
		TextView top_msg_time = (TextView) convertView.findViewById(R.id.top_msg_time);
		TextView top_msg_title = (TextView) convertView.findViewById(R.id.top_msg_title);
		TopMsgEntity topMsgEntity = mListData.get(position);
		top_msg_name.setText(topMsgEntity.getName());
		top_msg_time.setText(topMsgEntity.getTime());
		top_msg_title.setText(topMsgEntity.getNewMsgTitle());
		// A count of zero or less shows no badge; a count of 3 shows the text "3", made by string
		// concatenation.
		if (topMsgEntity.getNoReadNum() > 0) {
			// The name view is given as the badge's target, and the badge is placed relative to
			// it.
			BadgeView badge = new BadgeView(mContext, top_msg_name);
			badge.setText(topMsgEntity.getNoReadNum() + "");
			badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badge.show();
		}
		return convertView;
	}
}
