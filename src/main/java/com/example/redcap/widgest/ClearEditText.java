/*
 * Shows a clear icon in the right compound-drawable slot of a text field whenever it holds text,
 * and empties the field when a touch is released over that icon. The icon is loaded once in the
 * constructor, and each later text change toggles it through setClearIconVisible. That method
 * replaces only the right slot and keeps whatever left, top and bottom drawables the field already
 * has.
 */
package com.example.redcap.widgest;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.example.redcap.R;

/**
 * 带清除图标的输入框：有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		// setCompoundDrawables draws with the bounds a drawable already has, so the bounds are set
		// here once, to the icon's intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		setClearIconVisible(text.length() > 0);
	}

	/**
	 * The accepted x range runs from where the right padding begins (icon and its padding
	 * included) to where the plain right padding begins, which covers the icon's width. The range
	 * is only checked while the icon is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右侧图标上时清空
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still reaches the superclass, so normal touch handling such as focus and
		// cursor placement runs even after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		// 父类构造时就会回调onTextChanged，此时图标还没有取到
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}
}
