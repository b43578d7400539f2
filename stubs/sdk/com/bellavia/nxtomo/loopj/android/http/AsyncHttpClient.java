package com.bellavia.nxtomo.loopj.android.http;

/**
 * Stand-in for the older bundled loopj AsyncHttpClient (com.bellavia.nxtomo.loopj.android.http):
 * the requests go out through the served com.loopj.android.http 1.4.8 AsyncHttpClient.
 */
public class AsyncHttpClient {
	private final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

	public void addHeader(String header, String value) {
		client.addHeader(header, value);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params.params, responseHandler.handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params.params, responseHandler.handler);
	}
}
