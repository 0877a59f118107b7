/*
 * Stand-in for xUtils 2.x's HttpUtils (com.lidroid.xutils): only what the app calls. send() performs
 * the HTTP request itself (GET, or POST with the RequestParams as UTF-8 form fields) on a pool of the
 * configured size and delivers every RequestCallBack call on the main thread.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private int poolSize = 3;
	private ExecutorService executor;

	public HttpUtils configRequestThreadPoolSize(int size) {
		poolSize = size;
		return this;
	}

	/**
	 * This returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request; onCancelled is never called here.
	 */
	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public synchronized <T> void send(final HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		if (executor == null) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(poolSize, poolSize, 10,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
						Thread t = new Thread(r, "HttpUtils");
						t.setDaemon(true);
						return t;
					});
			pool.allowCoreThreadTimeOut(true);
			executor = pool;
		}
		MAIN.post(callBack::onStart);
		executor.execute(() -> {
			try {
				String form = params == null ? "" : params.toForm();
				boolean post = method == HttpMethod.POST;
				String target = post || form.isEmpty() ? url
						: url + (url.contains("?") ? "&" : "?") + form;
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				conn.setRequestMethod(method.name());
				if (post) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.getBytes("UTF-8"));
					}
				}
				int code = conn.getResponseCode();
				final long total = conn.getContentLengthLong();
				// onLoading is called once, with zero bytes read and before the status check,
				// whereas xUtils keeps reporting progress while the body downloads.
				MAIN.post(() -> callBack.onLoading(total, 0, false));
				if (code < 200 || code > 299) {
					final String msg = code + " " + conn.getResponseMessage();
					conn.disconnect();
					MAIN.post(() -> callBack.onFailure(new HttpException(msg), msg));
					return;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					in.transferTo(body);
				}
				@SuppressWarnings("unchecked")
				final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString("UTF-8"));
				MAIN.post(() -> callBack.onSuccess(info));
			} catch (final Exception e) {
				MAIN.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
			}
		});
	}
}
