/*
 * Runs each GET on a new thread, reads the whole body, and hands the text to the callback on the
 * main thread.
 */
package com.example.redcap.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的GET请求：在子线程请求，在主线程回调结果；请求失败不回调。
 */
public class NewHttpUtil {
	public interface SuccessCallback {
		void onSuccess(String result);
	}

	public static void sendGet(final String url, final SuccessCallback callback) {
		// Bound to the main looper, so the callback runs on the UI thread whatever thread calls
		// sendGet.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					// Always decoded as UTF-8, whatever charset the response declares.
					final String result = out.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (Exception e) {
					// Only logged; the caller gets no call at all, so it cannot tell a failure
					// from a slow reply.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
