// Stand-in for the Gigya SDK (com.gigya.socialize): receives the answer to GSAPI.sendRequest.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
