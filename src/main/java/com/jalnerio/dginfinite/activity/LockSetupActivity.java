/*
 * Asks for a pattern twice on a LockPatternView. When the two drawings match and have enough
 * cells, it saves the pattern as a digit string under lockpassword, with haslock set to true, in
 * the lockSP preferences, then finishes with RESULT_OK. firstPattern holds the first drawing until
 * the second one arrives. reset clears it and the view so the user can start over, and the left
 * button leaves without saving.
 */
package com.jalnerio.dginfinite.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.Views.LockPatternView;

import java.util.List;

/**
 * 设置手势密码：绘制两次相同的图案后保存到 lockSP（lockpassword、haslock），供 LockActivity 验证
 */
public class LockSetupActivity extends Activity implements LockPatternView.OnPatternListener, View.OnClickListener {
	/**
	 * The count includes middle cells that the view adds on its own, so a jump from (0,0) to (0,2)
	 * already counts as three cells.
	 */
	private static final int MIN_CELLS = 4;

	private LockPatternView lockPatternView;
	private TextView note_textV;
	private Button left_btn, right_btn;
	private List<LockPatternView.Cell> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		note_textV = (TextView) findViewById(R.id.note_textV);
		left_btn = (Button) findViewById(R.id.left_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		lockPatternView.setOnPatternListener(this);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		reset();
	}

	private void reset() {
		firstPattern = null;
		lockPatternView.clearPattern();
		note_textV.setText("请绘制手势密码");
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (pattern.size() < MIN_CELLS) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			note_textV.setText("至少连接" + MIN_CELLS + "个点，请重新绘制");
		} else if (firstPattern == null) {
			// The view passes a copy, so clearing the view below does not empty this list.
			firstPattern = pattern;
			lockPatternView.clearPattern();
			note_textV.setText("请再次绘制手势密码");
		} else if (firstPattern.equals(pattern)) {
			SharedPreferences lockSP = getSharedPreferences("lockSP", MODE_PRIVATE);
			// Stored as one digit per cell; for example, the top row followed by the center gives
			// "0124". commit writes the value before the screen finishes.
			lockSP.edit().putString("lockpassword", LockPatternView.patternToString(pattern))
					.putBoolean("haslock", true).commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			// firstPattern is kept, so the next drawing is again compared with it. The Wrong
			// display clears on the next touch-down.
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			note_textV.setText("与上次绘制不一致，请再次绘制");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.right_btn) {
			reset();
		}
	}
}
