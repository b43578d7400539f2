package com.zalnodex.api;

/**
 * Side values that a request hands back besides its list: a status text (the channel background
 * for news lists, the ad kind for VAST) and a payload (the server timestamp of a news list).
 * The status starts as "" so it can be compared even when the request failed.
 */
public class APIResult {
	String status = "";
	long payload = 0;

	public APIResult() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getPayload() {
		return payload;
	}

	public void setPayload(long payload) {
		this.payload = payload;
	}
}
