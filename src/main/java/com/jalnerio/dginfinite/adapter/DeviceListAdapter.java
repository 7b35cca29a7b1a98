/*
 * Shows one row per bound device, with an icon picked from its system type, its machine type and a
 * checkbox that starts checked. Unchecking the box opens a confirmation dialog. Confirming posts
 * an unbind request for that device id, while cancelling or a failed request checks the box again.
 * A successful unbind stores the id in a set that all rows share, so any row later bound to that
 * device shows unchecked and unclickable, and writes "false" through the device-bind preference
 * setter.
 */
package com.jalnerio.dginfinite.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.BasePayHttpCallback;
import com.jalnerio.dginfinite.db.Constants;
import com.jalnerio.dginfinite.db.UserSharedPrefs;
import com.jalnerio.dginfinite.entity.DeviceInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理适配器
 */

public class DeviceListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Raw list whose elements getView casts to DeviceInfo, so any other element type fails there.
	 */
	private List mData;
	private LayoutInflater mInflater;
	private UserSharedPrefs usp;
	/**
	 * Ids of devices unbound through this adapter. Ids are only ever added and live in memory for
	 * the adapter's lifetime, and getView reads the set to fix each row's checkbox state.
	 */
	private Set<String> mUnbound = new HashSet<String>();

	public DeviceListAdapter(Context context, List data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		usp=new UserSharedPrefs(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, and the holder is attached as the tag so recycled rows skip
			// the findViewById lookups.
			convertView = mInflater
					.inflate(R.layout.setting_list_item_device, null);
			holder.device_ic_imageV = (ImageView) convertView
					.findViewById(R.id.device_ic_imageV);
			holder.device_textV = (TextView) convertView
					.findViewById(R.id.device_textV);
			holder.cb_message = (CheckBox) convertView
					.findViewById(R.id.cb_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeviceInfo deviceinfo = (DeviceInfo) mData.get(position);
		
		String systype = deviceinfo.getSystype();
		final String mactype = deviceinfo.getMactype();
		final String deviceid=deviceinfo.getDeviceid();
		
		// The literal string "null" means no system type: the icon is left as it was, and a
		// machine type of "null" is shown as empty text.
		if(!systype.equals("null")){
		holder.device_ic_imageV.setImageResource(deviceIcon(systype));
		}
		holder.device_textV.setText(mactype.equals("null")?"":mactype);
		// A row is checked and clickable unless its device was unbound; the previous row's
		// listener is removed first so resetting the box does not fire it.
		boolean unbound = mUnbound.contains(deviceid);
		holder.cb_message.setOnCheckedChangeListener(null);
		holder.cb_message.setChecked(!unbound);
		holder.cb_message.setClickable(!unbound);
		holder.cb_message
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only an uncheck opens the dialog. The programmatic re-checks from cancel
						// and failure arrive here with true and are ignored.
						if (isChecked==false) {
							popupDialog((CheckBox) buttonView,deviceid);
						}
					}
				});

		return convertView;
	}

	private final class ViewHolder {
		public ImageView device_ic_imageV;
		public TextView device_textV;
		public CheckBox cb_message;
	}

	/**
	 * The CheckBox is passed through to the request callbacks, so the same box is restored or
	 * locked when the answer comes back.
	 */
	private void popupDialog(final CheckBox cb,final String deviceid) {
		Dialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("您确定解除绑定吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CancelBind(cb, deviceid);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cb.setChecked(true);
					}
				}).create();
		// Not cancelable, so the user must pick a button; dismissing it would leave the box
		// unchecked with no request sent.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	
	/**
	 * Maps "android" to the android drawable and "ipad" to the ipad drawable; any other value, for
	 * example "iphone", falls back to the windows drawable.
	 */
	private int deviceIcon(String systype){
		int image;
		if(systype.equals("android")){
			image=R.drawable.android;
		}else if(systype.equals("ipad")){
			image=R.drawable.ipad;
		}else{
			image=R.drawable.windows;
		}
		return image;
	}
	
	/**
	 * Posts r=android and the device id to the pay server's ungrantbinddevice path through the
	 * auto-login request helper, then settles the checkbox from the reply.
	 */
	protected void CancelBind(final CheckBox cb,final String deviceid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("r", "android");
		params.addBodyParameter("deviceid", deviceid);

		BasePayHttpCallback http = new BasePayHttpCallback();
		http.requestWithAutoLogin(Constants.PAY_URL+"/user/ungrantbinddevice",
				HttpRequest.HttpMethod.POST, params, new RequestCallBack<String>() {
					private JSONObject obj;
					private Intent intent;

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String resultcode = null ;
						String message=null;
						
						// If the body is not JSON or lacks a key, the exception is only printed
						// and resultcode stays null, which takes the failure branch below.
						try {
							obj = new JSONObject(result.result);
							resultcode = obj.getString("result");
							message = obj.getString("message");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// A "result" of "1" is success; any other value, including null, shows the
						// server message and re-checks the box.
						if ("1".equals(resultcode)) {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							// The bind flag is written between openEditor and closeEditor, the
							// order this preference wrapper is used in here.
							usp.openEditor();
							usp.setDevicebind("false");
							usp.closeEditor();
							mUnbound.add(deviceid);
							// The box is already unchecked from the user's tap, so this call does
							// not change its state and does not reopen the dialog; making it
							// unclickable locks the row.
							cb.setChecked(false);
							cb.setClickable(false);
						}else{
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							cb.setChecked(true);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						// Code 901 starts the activity registered for action com.view.my_action
						// with CLEAR_TOP; 0 shows the generic request_failure text; 404 shows the
						// message passed in; other codes show nothing.
						switch (exception.getExceptionCode()) {
						case 901:
							intent = new Intent("com.view.my_action");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
							break;
						case 0:
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.request_failure),
									Toast.LENGTH_LONG).show();
							break;
						case 404:
							Toast.makeText(mContext,
									message,
									Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
						// Every failure, whatever its code, leaves the device bound in the UI by
						// checking the box again.
						cb.setChecked(true);
					}
				}, mContext);
	}


}
