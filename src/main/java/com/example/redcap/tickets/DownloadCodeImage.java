/*
 * Fetches the URL given as the first execute argument on a background thread, decodes the response
 * as a bitmap, and passes it to the listener on the main thread.
 */
package com.example.redcap.tickets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载验证码图片，在主线程把Bitmap交给OnGetImageResultListener，下载失败时交null。
 */
public class DownloadCodeImage extends AsyncTask<String, Void, Bitmap> {
	private OnGetImageResultListener listener;

	public DownloadCodeImage(Context context, OnGetImageResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0])
					.openConnection();
			// Ten-second connect and read limits; a timeout is an IOException, so the listener
			// gets null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			// decodeStream gives null when the bytes are not an image, so a non-image response
			// also reaches the listener as null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the main thread; listener must be non-null.
		listener.onGetImage(result);
	}
}
