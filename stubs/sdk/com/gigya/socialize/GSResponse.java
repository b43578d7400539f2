// Stand-in for the Gigya SDK (com.gigya.socialize): the answer to GSAPI.sendRequest,
// an error code (0 means success) and the data that came with it.
package com.gigya.socialize;

public class GSResponse {
    private final int errorCode;
    private final GSObject data;

    public GSResponse(int errorCode, GSObject data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GSObject getData() {
        return data;
    }
}
