/*
 * Volley request whose body is always decoded as UTF-8, whatever charset the response headers
 * declare. The text goes to the single success listener, and errors go to the error listener
 * handed to the base Request.
 */
package net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

public class StringRequestUTF_8 extends Request<String> {
	private final Listener<String> mListener;

	public StringRequestUTF_8(int method, String url, Listener<String> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed = new String(response.data, StandardCharsets.UTF_8);
		// Cache metadata still comes from the response headers; only the charset is ignored.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
