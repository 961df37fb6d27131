package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Stand-in for LockPatternActivity of the android-lockpattern library (Hai Bison), which can't be had here.
 * The user draws a pattern on a 3x3 grid of dots; a pattern is the touched dots in order, each written as
 * the digit row * 3 + column ('0'..'8').
 * ACTION_CREATE_PATTERN: RESULT_OK with the drawn pattern in EXTRA_PATTERN (char[]).
 * ACTION_COMPARE_PATTERN with EXTRA_PATTERN (char[]): RESULT_OK when the drawn pattern matches, otherwise
 * the user draws again. Back gives RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

	private static final String CLASSNAME = LockPatternActivity.class.getName();

	public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";
	public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";
	public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";

	private TextView mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = new TextView(this);
		mInfo.setGravity(Gravity.CENTER);
		mInfo.setText(ACTION_CREATE_PATTERN.equals(getIntent().getAction())
				? "Draw an unlock pattern" : "Draw your unlock pattern");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(new PatternView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	private void onPatternDrawn(String pattern) {
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
			finish();
		} else if (Arrays.equals(pattern.toCharArray(), getIntent().getCharArrayExtra(EXTRA_PATTERN))) {
			setResult(RESULT_OK);
			finish();
		} else {
			mInfo.setText("Wrong pattern, try again");
		}
	}

	/** The 3x3 grid of dots, in a square centred in the view; records the dots the finger passes over. */
	private class PatternView extends View {

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final StringBuilder mPattern = new StringBuilder();
		private boolean mDrawing;
		private float mX, mY;

		PatternView(Context context) {
			super(context);
		}

		private float side() {
			return Math.min(getWidth(), getHeight());
		}

		private float cellX(int cell) {
			return (getWidth() - side()) / 2 + side() * (cell % 3 * 2 + 1) / 6;
		}

		private float cellY(int cell) {
			return (getHeight() - side()) / 2 + side() * (cell / 3 * 2 + 1) / 6;
		}

		private int cellAt(float x, float y) {
			for (int cell = 0; cell < 9; cell++) {
				if (Math.hypot(x - cellX(cell), y - cellY(cell)) < side() / 8) {
					return cell;
				}
			}
			return -1;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPaint.setColor(Color.CYAN);
			mPaint.setStrokeWidth(side() / 48);
			for (int i = 1; i < mPattern.length(); i++) {
				int from = mPattern.charAt(i - 1) - '0';
				int to = mPattern.charAt(i) - '0';
				canvas.drawLine(cellX(from), cellY(from), cellX(to), cellY(to), mPaint);
			}
			if (mDrawing && mPattern.length() > 0) {
				int last = mPattern.charAt(mPattern.length() - 1) - '0';
				canvas.drawLine(cellX(last), cellY(last), mX, mY, mPaint);
			}
			for (int cell = 0; cell < 9; cell++) {
				mPaint.setColor(mPattern.indexOf(String.valueOf(cell)) >= 0 ? Color.CYAN : Color.GRAY);
				canvas.drawCircle(cellX(cell), cellY(cell), side() / 24, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPattern.setLength(0);
				mDrawing = true;
				// fall through
			case MotionEvent.ACTION_MOVE:
				mX = event.getX();
				mY = event.getY();
				int cell = cellAt(mX, mY);
				if (cell >= 0 && mPattern.indexOf(String.valueOf(cell)) < 0) {
					mPattern.append(cell);
				}
				break;
			case MotionEvent.ACTION_UP:
				mDrawing = false;
				if (mPattern.length() > 0) {
					onPatternDrawn(mPattern.toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mDrawing = false;
				break;
			}
			invalidate();
			return true;
		}
	}
}
