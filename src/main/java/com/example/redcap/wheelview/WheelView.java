/*
 * A bare View subclass with only a context constructor; it adds no drawing or state.
 */
package com.example.redcap.wheelview;

import android.content.Context;
import android.view.View;

/**
 * 滚轮控件，监听接口里用到的类型
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
