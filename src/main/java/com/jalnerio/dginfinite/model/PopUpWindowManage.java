/*
 * Builds and manages a full-screen popup list with three record types (all, income, expense) over
 * a host Window. A pick calls the matching OnMyClickListener method, sets the window's title bar
 * text and closes the popup. Closing the popup, by a pick or by an outside touch, resets the title
 * bar's arrow icon. The Window constructor is required, because the title and icon views are
 * looked up through mWindow.
 */
package com.jalnerio.dginfinite.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopUpWindowManage {

	private Context mContext;
	private Window mWindow;
	private WindowManager mWindowManager;
	private TextView bar_title;
	private ImageView bill_type_ic;
	
	//屏幕宽高
	private int mScreenWidth;
	private int mScreenHeight;
	//PopupWindow的宽高
	private int mPopupWindowWidth; 
	private int mPopupWindowHeight;
	
	private ListView bill_category_listV;
	private PopupWindow mPopupWindow;
	
	private OnMyClickListener listener;

	public PopUpWindowManage(Context ctx) {
		super();
		this.mContext = ctx;
	}
	public PopUpWindowManage(Context ctx, WindowManager wm) {
		super();
		this.mContext = ctx;
		this.mWindowManager = wm;
	}
	public PopUpWindowManage(Context ctx, Window win) {
		super();
		this.mContext = ctx;
		this.mWindow = win;
	}
	
	/**
	 * The first call builds the popup. Every later call only dismisses the existing instance,
	 * since mPopupWindow is never reset to null.
	 */
	public PopupWindow getmPopupWindow(int resID){
		getPopupWindowInstance(resID);
		return mPopupWindow;
	}
	
	public void registerListener(OnMyClickListener listener){
		this.listener = listener;
	}

	/**
	 * 初始化popuptWindow
	 */
	private void initPopuptWindow(int resID) {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(mContext)
				.inflate(resID, null);
		
		FindViews();
		// The inflated resID layout must contain a ListView with id bill_category_listV.
		bill_category_listV = (ListView) popupWindow_view.findViewById(R.id.bill_category_listV);
		SimpleAdapter adapter = new SimpleAdapter(mContext, getData(),
				R.layout.bill_popup_item, new String[] { "in_imageV",
						"type_textV" }, new int[] { R.id.in_imageV, R.id.type_textV });
		bill_category_listV.setAdapter(adapter);
		// 创建PopupWindow实例
		mPopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// A background drawable is set so that outside touches can dismiss this focusable window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		// BindLister runs after mPopupWindow is assigned, because it attaches the dismiss listener
		// to it.
		BindLister();
	}

	private void FindViews(){
		bar_title = (TextView) mWindow.findViewById(R.id.bar_title);
		bill_type_ic = (ImageView) mWindow.findViewById(R.id.bill_type_ic);
	}
	
	private void BindLister() {
		// ListView每个Item的监听器
		bill_category_listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions follow the row order in getData. Any other position only dismisses the
				// popup.
				switch (position) {
				case 0:// 交易记录
					// registerListener must be called first, because the listener is used without
					// a null check.
					listener.onClick_allData();
					bar_title.setText("交易记录");
					break;
				case 1:// 充值记录
					listener.onClick_inData();
					bar_title.setText("充值记录");
					break;
				case 2:// 消费记录
					listener.onClick_outData();
					bar_title.setText("消费记录");
					break;
				}
				mPopupWindow.dismiss();
			}
		});

		// 关闭事件
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This also runs when the popup is dismissed from getPopupWindowInstance, so the
				// icon is reset on every close.
				bill_type_ic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_title_bar_img_down));
			}
		});
	}

	private void getPopupWindowInstance(int resID) {
		if (null != mPopupWindow) {
			// Returning here skips rebuilding, and the caller still receives the existing window.
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow(resID);
		}
	}

	/**
	 * The map keys must match the adapter's from array, and the row order fixes the positions
	 * handled in the click switch.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map = new HashMap<String, Object>();
		map.put("in_imageV", R.drawable.bill_all);
		map.put("type_textV", "交易记录");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("in_imageV", R.drawable.in);
		map.put("type_textV", "充值记录");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("in_imageV", R.drawable.out);
		map.put("type_textV", "消费记录");
		list.add(map);
		return list;
	}
	
	public interface OnMyClickListener{
		public void onClick_allData();
		public void onClick_inData();
		public void onClick_outData();
	}

}
