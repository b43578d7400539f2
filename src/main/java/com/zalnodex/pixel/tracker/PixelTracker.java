/*
 * Ties one long-lived EventBuilder to a PixelTrackerAnalytics instance: the constructor fills the
 * fixed app and device fields once, and send adds per-hit values and hands the built parameters to
 * PixelTrackerAnalytics.requestPixelTracker. Callers take the builder from getEventBuilder, set
 * page fields, then pass it to send.
 */
package com.zalnodex.pixel.tracker;

import android.content.Context;
import android.location.Location;

import com.zalnodex.pixel.tracker.Location.LocationHelper;

public class PixelTracker {

    public static final String TAG = "Tracker";
    private PixelTrackerAnalytics mPixelTrackerAnalytics;
    private Context mContext;
    private EventBuilder mEventBuilder;

    public PixelTracker(String region, String product, String site, PixelTrackerAnalytics pixelTrackerAnalytics, Context context) {
        this.mPixelTrackerAnalytics = pixelTrackerAnalytics;
        this.mContext = context;
        mEventBuilder = new EventBuilder();
        mEventBuilder.setRegion(region);
        mEventBuilder.setProduct(product);
        mEventBuilder.setSite(site);
        // Read once here, so setPlatform on the analytics object must come before newTracker;
        // otherwise the ANDROID default is stored.
        mEventBuilder.setPlatform(mPixelTrackerAnalytics.getPlatform());
        mEventBuilder.setVersion(Utils.getVersion(mContext));
        mEventBuilder.setDevice(Utils.getDeviceName(mContext));
        mEventBuilder.setDid(Utils.getDeviceID(mContext));
        mEventBuilder.setSession(Utils.getSession(mContext));
        mEventBuilder.setSZ(Utils.getScreenResolution(mContext));
        mEventBuilder.setOS(Utils.getOSVersion());
    }

    public EventBuilder getEventBuilder() {
        // Returns the same instance every time, so fields set for one event remain for the next
        // unless overwritten.
        return mEventBuilder;
    }

    public void send(EventBuilder eventBuilder) {
        // Overwrites UID, location, timestamp and random value on the given builder, so they
        // always reflect the moment of sending; with no location both coordinates go out empty.
        eventBuilder.setUid(this.mPixelTrackerAnalytics.getAccount().getUID());
        Location location = LocationHelper.getInstance().getLocationValues();
        eventBuilder.setLat(location == null ? null : String.valueOf(location.getLatitude()));
        eventBuilder.setLon(location == null ? null : String.valueOf(location.getLongitude()));
        eventBuilder.setTS(Utils.getTimeStamp());
        eventBuilder.setRS(Utils.getRandomNumber());
        mPixelTrackerAnalytics.requestPixelTracker(eventBuilder.build());
    }
}
