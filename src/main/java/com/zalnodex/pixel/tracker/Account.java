/*
 * Picks one user identifier for tracking from several candidate IDs, most of them kept as strings
 * in one private SharedPreferences file. Each getter loads its value into a field on first use and
 * reuses it, while each setter writes the file first and then the field, so later reads see the
 * new value without touching storage.
 */
package com.zalnodex.pixel.tracker;

import android.content.Context;

public class Account {

    public static final String PREFERENCE_KEY_GIGYA = "Gigya";
    public static final String PREFERENCE_KEY_NGS = "Ngs";
    public static final String PREFERENCE_KEY_NXTU_COOKIE = "Nxtu";
    public static final String PREFERENCE_KEY_IP_UA = "Ipua";
    /**
     * Name of the SharedPreferences file that holds all the keys above.
     */
    public static final String PREFERENCE_KEY = "PixelTrackerAccount";
    private String mGigyaID;
    private String mNGSUserID;
    private String mDeviceID;
    private String mNxtuCookie;
    private String mIPUA;
    private Context mContext;

    public Account(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the first non-null of Gigya ID, NGS user ID, device ID, Nxtu cookie and IPUA; e.g.
     * with no Gigya ID but a stored NGS ID, the NGS ID wins even when a device ID exists. An empty
     * string counts as present, and null comes back only when all five are null.
     */
    public String getUID() {
        String uid = null;
        uid = getGigyaID() != null ? getGigyaID() : uid;
        uid = uid == null && getNGSUserID() != null ? getNGSUserID() : uid;
        uid = uid == null && getDeviceID() != null ? getDeviceID() : uid;
        uid = uid == null && getNxtuCookie() != null ? getNxtuCookie() : uid;
        uid = uid == null && getIPUA() != null ? getIPUA() : uid;
        return uid;
    }

    public String getGigyaID() {
        // A null field triggers the read, so a key missing from the file is looked up again on
        // every call until a value is stored.
        if (mGigyaID == null) {
            mGigyaID = mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_GIGYA, null);
        }
        return mGigyaID;
    }

    public void setGigyaID(String gigyaID) {
        // commit() writes synchronously on the calling thread; a null value removes the key.
        mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCE_KEY_GIGYA, gigyaID).commit();
        mGigyaID = gigyaID;
    }

    public String getNGSUserID() {
        if (mNGSUserID == null) {
            mNGSUserID = mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_NGS, null);
        }
        return mNGSUserID;
    }

    public void setNGSUserID(String ngsUserID) {
        mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCE_KEY_NGS, ngsUserID).commit();
        mNGSUserID = ngsUserID;
    }

    public String getDeviceID() {
        if (mDeviceID == null) {
            // The device ID is not in the preferences file; it comes from Utils and is only cached
            // in memory.
            mDeviceID = Utils.getDeviceID(mContext);
        }
        return mDeviceID;
    }

    public String getNxtuCookie() {
        if (mNxtuCookie == null) {
            mNxtuCookie = mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_NXTU_COOKIE, null);
        }
        return mNxtuCookie;
    }

    public void setNxtuCookie(String nxtuCookie) {
        mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCE_KEY_NXTU_COOKIE, nxtuCookie).commit();
        mNxtuCookie = nxtuCookie;
    }

    public String getIPUA() {
        if (mIPUA == null) {
            mIPUA = mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_IP_UA, null);
        }
        return mIPUA;
    }

    public void setIPUA(String ipua) {
        mContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCE_KEY_IP_UA, ipua).commit();
        mIPUA = ipua;
    }
}
