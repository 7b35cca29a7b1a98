/*
 * Shows a gesture lock that checks a drawn pattern against the one stored in the private "lockSP"
 * preferences. A match sets isPass and finishes. Each miss shows the tries left, and the fifth
 * miss opens a non-cancelable dialog that leads to login. However the screen closes, onDestroy
 * broadcasts isPass under Constants.GESTURE_PWD_ISPASS. The two text buttons lead either to a
 * confirmed "forget" flow in setCodeActivity or straight to login.
 */
package com.jalnerio.dginfinite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.LockPatternView;
import com.jalnerio.dginfinite.db.Constants;

import java.util.List;

public class LockActivity extends BaseActivity2 implements
		LockPatternView.OnPatternListener, View.OnClickListener {

	private static final String TAG = "LockActivity";

	private SharedPreferences preferences;// SharedPreferences实例

	private LockPatternView lockPatternView;// 密码显示View

	private List<LockPatternView.Cell> lockPattern;// 保存手势密码

	private TextView note_textV;// 提示文本

	private TextView forgotgusture_btn, chanceacount_btn;// 两个按钮

	private boolean isPass = false;// 手势密码验证是否通过

	private int count = 0;// 验证错误次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("lockSP", MODE_PRIVATE);
		String patternString = preferences.getString("lockpassword", null);
		// Without a stored pattern the screen finishes before any view is set, and onDestroy still
		// reports isPass as false.
		if (patternString == null) {
			finish();
		} else {
			// Decoded once; onPatternDetected compares each attempt against this list.
			lockPattern = LockPatternView.stringToPattern(patternString);
			setContentView(R.layout.activity_lock);
			lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			note_textV = (TextView) findViewById(R.id.note_textV);
			forgotgusture_btn = (TextView) findViewById(R.id.forgotgusture_btn);
			chanceacount_btn = (TextView) findViewById(R.id.chanceacount_btn);
			BindListener();

		}
	}

	private void BindListener() {
		forgotgusture_btn.setOnClickListener(this);
		chanceacount_btn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setAction(Constants.GESTURE_PWD_ISPASS);
		// Receivers get false unless onPatternDetected found a match.
		intent.putExtra("isPass", isPass);
		sendBroadcast(intent);
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// List.equals needs the same cells in the same order, as judged by each cell's equals.
		if (pattern.equals(lockPattern)) {
			isPass = true;
			finish();
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// count starts at 0, so misses one to four show 4, 3, 2 and 1 tries left. On the fifth
			// miss count is 4, so the dialog opens instead.
			if (count < 4) {
				note_textV.setText(getResources().getString(
						R.string.lockpattern_error_first)
						+ (4 - count) + "次");
				note_textV.setTextColor(getResources().getColor(R.color.red));
				count++;
			} else {
				showDialog_closegusture();
			}
		}
	}

	private void showDialog_closegusture()// 连续输入密码五次错误之后的dialog提示
	{
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(
						getResources().getString(
								R.string.lockpattern_error_fifth))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LockActivity.this,
								LoginActivity.class);
						startActivity(intent);
						getApplicationContext().sendBroadcast(
								new Intent("finish"));
					}
				}).create();// 弹回登陆Activity
		// The dialog can't be cancelled, so Back does not dismiss it; only its button closes it,
		// which starts login and sends the "finish" broadcast.
		alertDialog.setCancelable(false);
		alertDialog.show();

	}

	private void showDialog_Forget() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.forget_gusture))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GotoActivity();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel does nothing more; pressing the button closes the dialog by itself.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();

	}

	private void GotoActivity() {
		Log.e(TAG, "忘记手势密码，启动验证支付密码");
		Intent intent = new Intent(LockActivity.this,
				setCodeActivity.class);
		intent.putExtra("TAG", "forget");
		startActivity(intent);
		// isPass is still false here, so onDestroy reports the gesture as not passed.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotgusture_btn:
            showDialog_Forget();
            break;
		case R.id.chanceacount_btn:
            // Opens login and sends the "finish" broadcast without calling finish on this screen
            // directly.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            getApplicationContext().sendBroadcast(
                    new Intent("finish"));
            break;
		default:
			break;
		}
	}
}
