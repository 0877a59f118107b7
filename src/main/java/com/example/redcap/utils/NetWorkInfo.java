/*
 * Wraps the system ConnectivityManager in a lazily created single instance: the first getInstance
 * call keeps the service from that call's Context, and later Contexts are ignored. Each check
 * reports whether the active, Wi-Fi or mobile network is available, treating null network info as
 * false. getConnectedType returns -1 when no active network is available.
 */
package com.example.redcap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkInfo {
	private static NetWorkInfo netWorkInfo;
	private ConnectivityManager manager;

	private NetWorkInfo(Context context) {
		manager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	public static NetWorkInfo getInstance(Context context){
		if (netWorkInfo==null) {
			netWorkInfo=new NetWorkInfo(context);
		}
		return netWorkInfo;
		
	}
	public boolean isNetWorkConnected(){
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo!=null) {
			return activeNetworkInfo.isAvailable();
		}
		return false;
		
	}
	public boolean isWifiConnected(){
		NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo!=null) {
			return wifiNetworkInfo.isAvailable();
		}
		return false;
	}
	public boolean isMobileConnected(){
		NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetworkInfo!=null) {
			return mobileNetworkInfo.isAvailable();
		}
		return false;
	}
	public int getConnectedType(){
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo!=null&&activeNetworkInfo.isAvailable()) {
			return activeNetworkInfo.getType();
		}
		return -1;
		
	}
}
