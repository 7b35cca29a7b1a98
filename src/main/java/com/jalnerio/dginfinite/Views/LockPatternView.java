/*
 * Draws a 3x3 grid of points and turns a finger drag into an ordered list of Cell. Touch events go
 * to hit, which finds the cell under a point with detectCell and appends it with addCell; addCell
 * also inserts a middle cell that the drag jumped over. Listeners get copies of the pattern when a
 * cell is added and when the finger lifts. mPattern and mDrawn always hold the same cells, and
 * clearPattern resets both together with the display mode. onDraw reads that state and the last
 * finger position to draw the lines and the filled or hollow circles.
 */
package com.jalnerio.dginfinite.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnerio.dginfinite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图：手指依次划过的点组成图案，抬起时交给 OnPatternListener。
 * 图案保存为字符串，每个点一个数字 row*3+column（0-8）。
 */
public class LockPatternView extends View {

	/** 图案中的一个点；同一行列总是同一个实例，所以图案可以直接用 List.equals 比较 */
	public static class Cell {
		/**
		 * Built once when the class loads. of returns these shared instances and throws when a row
		 * or column is outside 0 to 2.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		/** 正在绘制或绘制正确 */
		Correct,
		/** 演示 */
		Animate,
		/** 绘制错误 */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * mDrawn[row][column] marks the cells already in mPattern, so no cell is added twice.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInProgress = false;
	/**
	 * The last finger position, which onDraw uses for the line that follows the finger.
	 */
	private float mX, mY;
	private OnPatternListener mListener;
	private boolean mSquare = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
			String aspect = a.getString(R.styleable.LockPatternView_aspect);
			// With no attributes, or with aspect set to "square", the view is forced square; any
			// other aspect keeps the measured size.
			mSquare = aspect == null || "square".equals(aspect);
			a.recycle();
		}
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mDrawn[i][j] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			// Each character must be a digit from 0 to 8. For example, "048" gives (0,0), (1,1),
			// (2,2).
			int b = string.charAt(i) - '0';
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			// Row 2, column 1 becomes 7, so every cell gives exactly one digit.
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mSquare) {
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			// When one side measured 0, the other side is used so the view does not collapse to
			// nothing.
			if (size == 0) {
				size = Math.max(getMeasuredWidth(), getMeasuredHeight());
			}
			setMeasuredDimension(size, size);
		}
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	/** 手指所在的点，只算点中心附近（格子的七成）的范围 */
	private Cell detectCell(float x, float y) {
		// A hit counts within 35 percent of a cell in each direction from its center. With
		// 100-pixel cells, a touch must be within 35 pixels of the center in both x and y.
		float hitW = cellWidth() * 0.35f, hitH = cellHeight() * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.abs(x - centerX(j)) <= hitW && Math.abs(y - centerY(i)) <= hitH) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// 跨过中间的点时，中间的点也算进图案
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// When both differences are even, the new cell is two steps away in a straight or
			// diagonal line. From (0,0) to (2,2) the middle is (1,1); from (0,0) to (0,2) it is
			// (0,1). From (0,0) to (2,1) the column step is odd, so no middle cell is added. Both
			// differences can't be zero, because hit rejects cells that are already drawn.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
				if (!mDrawn[middle.getRow()][middle.getColumn()]) {
					mDrawn[middle.getRow()][middle.getColumn()] = true;
					mPattern.add(middle);
				}
			}
		}
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mListener != null) {
			// The listener gets a copy, so it can keep the list after the view clears or extends
			// its own.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private void hit(float x, float y) {
		Cell cell = detectCell(x, y);
		// Points between cells and cells already drawn are ignored.
		if (cell == null || mDrawn[cell.getRow()][cell.getColumn()]) {
			return;
		}
		if (!mInProgress) {
			mInProgress = true;
			// The first new cell of a gesture clears a Wrong display left from the previous try.
			mDisplayMode = DisplayMode.Correct;
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		addCell(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// After a down, mInProgress is false so that the first cell reached calls
			// onPatternStart. A down that lands between cells leaves it false until a move reaches
			// a cell.
			clearPattern();
			mInProgress = false;
			hit(mX, mY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Replays the batched in-between points, so a fast swipe still hits every cell it
			// crosses.
			for (int i = 0; i < event.getHistorySize(); i++) {
				hit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			hit(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			// A gesture that never reached a cell reports nothing when the finger lifts.
			if (mInProgress) {
				mInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			break;
		default:
			// Other actions are not consumed and do not redraw the view.
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xe5, 0x39, 0x35) : Color.rgb(0x1e, 0x88, 0xe5);
		// The dot radius is 30 percent of the smaller cell side, and the line width is a quarter
		// of that. With 100 by 120 cells the radius is 30 and the stroke is 7.5.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		mPaint.setStrokeWidth(radius / 4);
		mPaint.setColor(color);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), mPaint);
		}
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mX, mY, mPaint);
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Cells in the pattern are filled in the mode color; the rest are gray outlines.
				mPaint.setStyle(mDrawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(mDrawn[i][j] ? color : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
	}
}
