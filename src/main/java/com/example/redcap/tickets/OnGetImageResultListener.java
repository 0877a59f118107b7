/*
 * Callback that passes a loaded Bitmap back to the code that asked for it.
 */
package com.example.redcap.tickets;

import android.graphics.Bitmap;

/**
 * 获取图片bitmap结果
 * 
 */

public interface OnGetImageResultListener {
	public void onGetImage(Bitmap bitmap);	
}
