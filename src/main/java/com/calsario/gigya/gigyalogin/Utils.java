package com.calsario.gigya.gigyalogin;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Small helpers for GigyaHelper: keys from string resources, its preference file and a back key.
 */
public class Utils {

    private static String classTag = "Utils";

    /**
     * The string resource whose name is given, e.g. "gigya_api_key", looked up by name at run
     * time.
     */
    public static String getKey(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * The private preference file named by GigyaHelper.GIGYA_PREFERENCE_KEY.
     */
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(GigyaHelper.GIGYA_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Sends a back key press, as if the user pressed back. Key injection may not run on the main
     * thread, so it is done on a new thread; a failure is only logged.
     */
    public static void onBack() {
        new Thread() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.w("Gigya", classTag + " onBack: " + e);
                }
            }
        }.start();
    }
}
