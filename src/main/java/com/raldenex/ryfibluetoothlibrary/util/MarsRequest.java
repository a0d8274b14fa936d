/*
 * Volley StringRequest fixed to POST. getParams returns the map given to the constructor, which
 * Volley sends as the form-encoded body, and the reply reaches the listener as a string.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class MarsRequest extends StringRequest {
	private Map<String, String> params;

	public MarsRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
