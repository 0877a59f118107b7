/*
 * Callback that passes a String result back to the code that asked for it.
 */
package com.example.redcap.tickets;

/**
 * 获取字符串结果的Listener
 * 
 */

public interface OnGetResultListener {
	public void onGetResult(String result);	
}
