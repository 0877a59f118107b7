/*
 * Builds a minus button, a number and a plus button in a row. Taps go through changeNum, which
 * updates the text and then notifies the listener; setNum updates the text without notifying. The
 * minimum of 0 applies only to the minus button.
 */
package com.example.redcap.widgest;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加减数量的控件：“－ 数字 ＋”，数字最小为0
 */
public class AddAndSubView extends LinearLayout {
	private int num;
	private TextView tv_num;
	private OnNumChangeListener onNumChangeListener;

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	/**
	 * The starting value is not checked, so a negative number passed here is shown as given.
	 */
	public AddAndSubView(Context context, int num) {
		super(context);
		this.num = num;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Button bt_sub = new Button(context);
		bt_sub.setText("－");
		tv_num = new TextView(context);
		tv_num.setGravity(Gravity.CENTER);
		// 80 is in raw pixels, not density-independent units.
		tv_num.setMinWidth(80);
		tv_num.setText(num + "");
		Button bt_add = new Button(context);
		bt_add.setText("＋");
		addView(bt_sub);
		addView(tv_num);
		addView(bt_add);
		bt_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//不能小于0
				if (AddAndSubView.this.num > 0) {
					// At 0 the tap does nothing, and the listener is not called.
					changeNum(AddAndSubView.this.num - 1);
				}
			}
		});
		bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper limit is applied.
				changeNum(AddAndSubView.this.num + 1);
			}
		});
	}

	private void changeNum(int newNum) {
		setNum(newNum);
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, newNum);
		}
	}

	public int getNum() {
		return num;
	}

	/**
	 * Does not notify the listener, so callers can set a value without triggering a change event.
	 */
	public void setNum(int num) {
		this.num = num;
		tv_num.setText(num + "");
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}
}
