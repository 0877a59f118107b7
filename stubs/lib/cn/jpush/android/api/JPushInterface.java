/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): the push service is a vendor's
 * server and is not rebuilt. init does nothing and setAlias tells its callback the alias; a notice
 * arrives as a broadcast with the actions and extras below (sent by the host or a test).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
