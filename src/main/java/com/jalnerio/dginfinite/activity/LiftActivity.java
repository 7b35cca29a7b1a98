/*
 * Drives a ride form with three spinners for bus line, station and time, and submits the choice.
 * Lines come from the local SQLite cache and are also requested over the network. Picking a line
 * requests its stations, and the times are requested once at start. Every callback reports through
 * the single handler, which closes dialogs, preselects the line from the intent, or opens
 * LiftSubmitActivity on a successful submit.
 */
package com.jalnerio.dginfinite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.PublishProgressDialog;
import com.jalnerio.dginfinite.adapter.SimpleBusStationDataAdapter;
import com.jalnerio.dginfinite.adapter.SimpleBuslineDataAdapter;
import com.jalnerio.dginfinite.adapter.SimpleLiftTimeDataAdapter;
import com.jalnerio.dginfinite.cache.SqliteCache;
import com.jalnerio.dginfinite.callback.BuslineCallback;
import com.jalnerio.dginfinite.db.GetUserName;
import com.jalnerio.dginfinite.entity.Reservationtime;
import com.jalnerio.dginfinite.model.BusLine;
import com.jalnerio.dginfinite.model.SimpleNetObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;

import java.util.List;

public class LiftActivity extends BaseActivity
{

	SimpleBuslineDataAdapter buslineDataAdapter;

	SimpleBusStationDataAdapter busstationDataAdapter;

	SimpleLiftTimeDataAdapter timeDataAdapter;
	@ViewInject(R.id.spLine)
	private Spinner spLine;
	@ViewInject(R.id.spStations)
	private Spinner spStations;
	@ViewInject(R.id.spTimes)
	private Spinner spTimes;
	ProgressDialog progressDialog = null;
	private Dialog loading;
	private DbUtils db;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lift);
		ViewUtils.inject(this);
		// The table must exist before findAll in loadBuslineData; a failure here is only logged.
		db = SqliteCache.getDBUtils(LiftActivity.this, SqliteCache.BUSCACHE);
		try
		{
			db.createTableIfNotExist(BusLine.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		loadBuslineData();
		// Defaults to 0 when the extra is absent. It is read after loadBuslineData but is still
		// set before code 1798 is handled, because the handler queues that message on this thread
		// and runs it only after onCreate returns.
		lineid =  getIntent().getLongExtra("lineid",0);



	}

	private void loadBuslineData()
	{
		buslineDataAdapter = new SimpleBuslineDataAdapter(this, handler);
		BuslineCallback callback = new BuslineCallback(this, buslineDataAdapter);
		try {
			List<BusLine> lstBuslines = db.findAll(BusLine.class);
			// Only a non-empty cache fills the adapter and triggers preselection; a null or empty
			// result leaves the spinner to the network request below.
			if (lstBuslines!=null&&lstBuslines.size()>0){
				buslineDataAdapter.setLines(lstBuslines);
				handler.sendEmptyMessage(1798);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		callback.getBuslineData(new RequestParams(), handler);
		busstationDataAdapter = new SimpleBusStationDataAdapter(this, handler);

		spLine.setAdapter(buslineDataAdapter);
		spStations.setAdapter(busstationDataAdapter);
		timeDataAdapter = new SimpleLiftTimeDataAdapter(this, handler);
		spTimes.setAdapter(timeDataAdapter);
		// A second callback bound to the time adapter, so the fetched times go to spTimes.
		BuslineCallback callback2 = new BuslineCallback(this, timeDataAdapter);
		callback2.getTimes(handler);

	}

	@OnClick(R.id.btnActivityBack)
	// 返回按钮事件
	public void btnActivityBack_onclick(View view)
	{
		this.finish();
	}


	@Override
	protected void clickTitleRight()
	{

	}

	@Override
	protected void clickTitleLeft()
	{

	}

	@OnClick(R.id.btnSubmit)
	public void btnSubmit_onclick(View view)
	{
		BuslineCallback callback = new BuslineCallback(this, busstationDataAdapter);
		// Item ids of the current selections, read when the button is tapped.
		long stationid = spStations.getSelectedItemId();
		long lineid = spLine.getSelectedItemId();
		long timeid =  spTimes.getSelectedItemId();
		String phone=GetUserName.getUserName(this);
		callback.submitLiftData(lineid,stationid, timeid, phone, handler);

		// Shown after the request is sent, and the user can cancel it; in the handler only the
		// network-error branch dismisses it.
		progressDialog=ProgressDialog.show(this, "数据提交", "数据提交中",false,true);
	}
	/**
	 * Holds the line id from the intent; the local lineid in btnSubmit_onclick shadows it and
	 * leaves it unchanged.
	 */
	private long lineid=0;
	@OnItemSelected(R.id.spLine)
	public void spLine_onitemselected(AdapterView<?> parent, View view, int position, long id)
	{
		// The loading dialog is built once and reused; the isShowing check avoids showing it twice
		// when the selection changes again.
		if (loading == null){
			loading = PublishProgressDialog.createLoadingDialog(mContext, "站点数据加载中...");
		}
		if (!loading.isShowing()) {
			loading.show();
		}

		BuslineCallback callback = new BuslineCallback(this, busstationDataAdapter);
		// Stations are fetched by the selected line's row id and go to the station adapter.
		callback.getStations(id, handler);
	}

	private Handler handler = new Handler()
	{
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			switch (msg.what)
			{
				case 1796:

					toast("请检查您的网络连接");
					// Either dialog may not exist yet, hence the null checks.
					if (progressDialog!=null)
						progressDialog.dismiss();
					if (loading!=null)
						loading.dismiss();
					break;
				case 1798:
					// Maps the intent's line id to a spinner position, so the cached list opens on
					// that line.
					int position = buslineDataAdapter.getPositionByLineId(lineid);
					spLine.setSelection(position);
					break;
				case 1799:
					loading.dismiss();
					break;
				case 1801:
				{
					SimpleNetObject sno = (SimpleNetObject) b.get("data");
					// The payload is a Double and intValue truncates it, so 3.0 becomes "3".
					String reservecount = String.valueOf(((Double)sno.getData()).intValue());

					Intent liftSubmit = new Intent(LiftActivity.this, LiftSubmitActivity.class);
					Bundle bundle = new Bundle();
					liftSubmit.putExtra("reservecount", reservecount);
					// Uses the time still selected in spTimes when the reply arrives.
					liftSubmit.putExtra("timespan",((Reservationtime)spTimes.getSelectedItem()).getTimetext());
					liftSubmit.putExtra("msg",sno.getMessage());
					startActivity(liftSubmit);
					// Finishing drops the form from the back stack, so Back from the result does
					// not return here.
					finish();
				}
				break;

				default:
					break;
			}
		}
	};
}
