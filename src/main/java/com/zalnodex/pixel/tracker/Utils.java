package com.zalnodex.pixel.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Random;
import java.util.UUID;

/**
 * Device, app and time values for the pixel tracker's event fields, each as a String.
 */
public class Utils {

    private static String mSession;
    private static final Random mRandom = new Random();

    /**
     * The app's versionName (VERSION), or "" when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Manufacturer and model (DEVICE), e.g. "samsung SM-G900F".
     */
    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The ANDROID_ID (DID).
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * One random id per app process (SESS), shared by all trackers.
     */
    public static synchronized String getSession(Context context) {
        if (mSession == null) {
            mSession = UUID.randomUUID().toString();
        }
        return mSession;
    }

    /**
     * Screen size in pixels as width x height (SZ), e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The Android release (OS), e.g. "4.4.2".
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Current time in milliseconds since the epoch (TS).
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A random non-negative number (RS) that keeps each pixel request from being cached.
     */
    public static String getRandomNumber() {
        return String.valueOf(mRandom.nextInt(Integer.MAX_VALUE));
    }
}
