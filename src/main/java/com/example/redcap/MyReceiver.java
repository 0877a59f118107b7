/*
 * Handles JPush broadcasts. For a received notification it logs the alert text and title, then
 * processCustomMessage rebroadcasts the alert inside the app, but only while
 * MainActivity.isForeground is true. For an opened notification it starts MainActivity with the
 * notification's extras. Any other action is ignored.
 */
package com.example.redcap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

			String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的内容:---- " + msg);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的标题:---- " + title);
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			Intent i = new Intent(context, MainActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is required because a receiver's context is not an Activity. CLEAR_TOP
			// finishes any activities above an existing MainActivity in the task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {

		// When MainActivity is not in the foreground nothing is sent, so the alert is only logged.
		if (MainActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			int messageid = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Intent msgIntent = new Intent(
					"com.example.redcapserve.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的编号:---- " + messageid);
			msgIntent.putExtra("messageid", messageid);
			// Restricting the broadcast to this app's package means only this app's receivers get
			// the alert text and id.
			msgIntent.setPackage(context.getPackageName());

			context.sendBroadcast(msgIntent);
		}

	}

}
