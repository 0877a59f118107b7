/*
 * Stand-in for xUtils 2.x's RequestParams (com.lidroid.xutils.http): holds the form fields that
 * HttpUtils.send sends, URL-encoded in UTF-8.
 */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
	private final List<NameValuePair> fields = new ArrayList<NameValuePair>();

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		fields.addAll(nameValuePairs);
	}

	/** The fields as name=value&... (application/x-www-form-urlencoded). */
	public String toForm() {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
