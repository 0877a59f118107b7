/*
 * Stand-in for xUtils 2.x's BitmapUtils (com.lidroid.xutils): the app only creates one and sets its
 * pool size; it never loads an image with it, so nothing is loaded here.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public BitmapUtils configThreadPoolSize(int size) {
		return this;
	}
}
