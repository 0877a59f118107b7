/*
 * Sends a GET to the first execute argument in the background and returns the body, decoded as
 * text, to the listener on the main thread. Any failure along the way yields null instead.
 */
package com.example.redcap.tickets;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 正晚点查询：GET请求参数中的网址，在主线程把返回的文字交给OnGetResultListener，失败时交null。
 */
public class SelectTrainIslate extends AsyncTask<String, Void, String> {
	private OnGetResultListener listener;

	public SelectTrainIslate(OnGetResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// 参数中的站名是中文原文，先按UTF-8编码成网址可用的形式
			URL u = new URL(params[0]);
			// The five-argument URI constructor quotes illegal characters; toASCIIString turns
			// non-ASCII into UTF-8 percent escapes, and the fragment is dropped.
			String url = new URI(u.getProtocol(), u.getAuthority(), u.getPath(),
					u.getQuery(), null).toASCIIString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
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
			// 按返回头中的字符集解码，没有时用UTF-8
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null && type.contains("charset=")) {
				// A content type such as "text/html; charset=GBK" yields "GBK".
				charset = type.substring(type.indexOf("charset=") + 8).trim();
			}
			return out.toString(charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// listener must be non-null; it receives either the text or null.
		listener.onGetResult(result);
	}
}
