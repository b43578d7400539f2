package com.bellavia.nxtomo.loopj.android.http;

/**
 * Stand-in for the older bundled loopj RequestParams (com.bellavia.nxtomo.loopj.android.http):
 * holds the key/value pairs in the served com.loopj.android.http 1.4.8 RequestParams.
 */
public class RequestParams {
	final com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
