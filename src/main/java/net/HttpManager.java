/*
 * Static GET helper that shares one AsyncHttpClient. Before each request, the client's proxy is
 * set from the http.proxyHost and http.proxyPort system properties when both exist.
 */
package net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpManager {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyPort != null) {
			// A non-numeric port makes Integer.parseInt throw before the request is sent.
			client.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		client.get(url, params, responseHandler);
	}
}
