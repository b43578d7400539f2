/*
 * Single shared entry point that owns the Account, the HTTP client and the URL and platform
 * settings. getInstance creates the instance on its first call; newTracker makes PixelTracker
 * objects that call back into requestPixelTracker, which issues an asynchronous GET of the pixel
 * URL with the event parameters. Setters return this for chaining.
 */
package com.zalnodex.pixel.tracker;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class PixelTrackerAnalytics {

    public static final String TAG = "TrackerAnalytics";
    private static PixelTrackerAnalytics mPixelTrackerAnalytics;
    private boolean mIsEnableLogging;
    private Context mContext;
    private Account mAccount;
    private AsyncHttpClient mAsyncHttpClient;
    private String mURL;
    private String mPlatform;

    private PixelTrackerAnalytics(Context context) {
        this.mAccount = new Account(context);
        this.mContext = context;
        // Requests go out by default; enableLogging(false) turns them off.
        this.mIsEnableLogging = true;
        this.mAsyncHttpClient = new AsyncHttpClient();
    }


    /**
     * The context from the first call is kept for the lifetime of the instance; later calls return
     * the existing object and ignore their argument.
     */
    public static PixelTrackerAnalytics getInstance(Context context) {
        if (mPixelTrackerAnalytics == null) {
            mPixelTrackerAnalytics = new PixelTrackerAnalytics(context);
        }
        return mPixelTrackerAnalytics;
    }

    public PixelTracker newTracker(String region, String product, String site) {
        return new PixelTracker(region, product, site, this, mContext);
    }

    /**
     * Sends nothing after enableLogging(false); both response handlers are empty, so callers never
     * learn whether a request succeeded or failed.
     */
    public void requestPixelTracker(RequestParams data) {
        if (mIsEnableLogging) {
            // The URL is read on each request, so setURL affects later sends without recreating
            // trackers.
            mAsyncHttpClient.get(getURL(), data, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                }
            });
        }
    }

    public Account getAccount() {
        return mAccount;
    }

    public PixelTrackerAnalytics setURL(String URL) {
        this.mURL = URL;
        return this;
    }


    public PixelTrackerAnalytics enableLogging(boolean isLogging) {
        this.mIsEnableLogging = isLogging;
        return this;
    }

    public PixelTrackerAnalytics setPlatform(String platform) {
        this.mPlatform = platform;
        return this;

    }

    public String getPlatform() {
        // Falls back to ANDROID from Constants when no platform was set, and stores it so later
        // calls return the same value.
        if (this.mPlatform == null) {
            this.mPlatform = Constants.DEFAULT_PLATFORM;
        }
        return mPlatform;
    }

    public String getURL() {
        // Falls back to the production URL from Constants when none was set, and keeps it for
        // later calls.
        if (this.mURL == null) {
            this.mURL = Constants.DEFAULT_URL_PRODUCTION;
        }
        return mURL;
    }

}
