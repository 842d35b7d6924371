/*
 * A Volley string request that carries a fixed parameter map as its form body and decodes the
 * response with the response's charset, falling back to UTF-8.
 */
package com.music.lay.musiclay.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A string request that sends the given map as its form fields. An answer with no charset is read
 * as UTF-8, the encoding of JSON.
 */
public class MyStringRequest extends StringRequest {
	private final Map<String, String> params;

	public MyStringRequest(int method, Map<String, String> params, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley encodes this map as the body of POST and PUT requests. The caller's map is held
		// as given, so later changes to it show up here.
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform does not know falls back to the platform default
			// encoding.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}
}
