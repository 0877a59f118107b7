/*
 * Draws 27 labels, "热门" then A to Z, in equal-height bands down the view, and maps each touch's Y
 * position to a band. During one press the listener is called only when the finger enters a
 * different band; lifting or cancelling resets this, so the next press reports again even on the
 * same band.
 */
package com.example.redcap.station;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧竖排的索引（热门、A-Z），按下或滑过时报告所触的字母
 */
public class LetterListView extends View {
	private static final String[] letters = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no band is held, so the first touch of a press always reports.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		// Converts 11 scaled pixels to real pixels so the labels follow the user's font size.
		paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a view 540 px tall gives 540 / 27 = 20 px per band.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// Centres each label across the width, with its baseline at 80% of its band's height.
			canvas.drawText(letters[i], x, singleHeight * i + singleHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			return true;
		}
		// Y 105 of 540 gives 105 / 540 * 27 = 5.25, which becomes index 5, "E"; a slightly
		// negative Y truncates to 0 and still counts as "热门".
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (c != choose && c >= 0 && c < letters.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
		}
		return true;
	}
}
