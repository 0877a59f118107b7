/*
 * Runs UpdateService's intent handler against the local server's update package, then checks the
 * notification it keeps updating under id 1 and the file it saves. Progress must rise from a
 * partial value to 100 across more than two main-thread tasks. The served package is unsigned
 * text, so the final notice must report a failed check and offer no tap action.
 */
package com.example.redcap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void downloadsTheFileAndPostsProgressThenRefusesAnUnsignedPackage() throws Exception {
		// Calling shared() also sets the app's redcap.server property to this server's address.
		String url = LocalServer.shared().base() + "/APP/qsx.apk";
		Application app = RuntimeEnvironment.getApplication();
		// getServiceInfo throws NameNotFoundException when the manifest does not declare the
		// service, so the test stops here if the declaration is missing.
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, UpdateService.class), 0));
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

		Intent intent = new Intent(app, UpdateService.class).putExtra("url", url);
		// 直接调用 onHandleIntent，让它发往主线程的消息留在队列里，好逐个看
		Robolectric.buildIntentService(UpdateService.class, intent).create().get().onHandleIntent(intent);
		// 每个进度通知和完成通知都是发到主线程的消息，逐个处理并记下进度
		List<Integer> progress = new ArrayList<Integer>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			progress.add(shadowOf(manager).getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS));
		}
		assertTrue(progress.size() > 2);
		assertTrue(progress.get(0) > 0 && progress.get(0) < 100);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// 下载的包没有本应用的签名，不提供安装
		Notification done = shadowOf(manager).getNotification(1);
		assertEquals("安装包校验失败", done.tickerText);
		assertNull(done.contentIntent);

		// The test fetches the package again to learn its size, because the server builds it from
		// the current newest version rather than at a fixed length. The saved file must have
		// exactly that many bytes.
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertEquals(served.length, new File(Environment.getExternalStorageDirectory(), "RedCapServe.apk").length());
	}
}
