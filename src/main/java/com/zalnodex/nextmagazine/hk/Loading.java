/*
 * Runs the splash screen: it picks a time-of-day background, shows a five-step progress bar, trims
 * old read records and cache files, and then drives startup as a chain of messages on the
 * main-thread handler. Background threads fetch the startup parameters and the menu list, the
 * splash ad reports through an ad listener, and the version check may stop to show an update
 * dialog. Each of these reports back by posting a LoadingState ordinal instead of touching views.
 * When the menu, the ad step and the version check have all reported, the handler cancels the
 * overall timeout and opens either the interstitial ad screen or the first menu page, then
 * finishes. While the tutorial shown on early launches is open, loading does not start.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;
import com.zalnodex.config.Settings;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.db.DbNotiRead;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.GcmUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.NetworkUtils;
import com.bellavia.nxtomo.Location.LocationHelper;
import com.urbanairship.UAirship;
import com.urbanairship.google.PlayServicesUtils;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Loading extends BaseActivity {
    private static final String classTag = "Loading";
    /**
     * Milliseconds before the handler shows the network progress dialog. It is armed in onResume
     * and armed again after the user declines an optional update.
     */
    private static final int TIMEOUT = 8000;
    /**
     * True while the tutorial activity is open. onResume skips starting the load while it is set.
     */
    boolean onTutorial;
    ProgressBar progress;
    SharedPreferences preference; // manage saved preference
    /**
     * Single slot for whichever dialog is on screen, progress or error. removeDialog dismisses it,
     * so a new dialog replaces the old one.
     */
    AlertDialog dialog;

    /**
     * adReady means the ad step is settled, and haveAd says whether an ad actually loaded. adReady
     * true with haveAd false goes straight to the app, skipping the ad screen.
     */
    boolean adReady;
    boolean haveAd;
    boolean menuReady;
    boolean versionChecked;

    /**
     * Retries left for menu fetches that return General_Error. Other failures retry without
     * spending this count.
     */
    int menuRetry = 5;

    /**
     * Every step runs here on the main thread. The worker threads and ad callbacks only post
     * message codes, so all UI changes and readiness checks happen in one place.
     */
    Handler updateUI = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages still queued after finish(), such as a delayed retry or the timeout, are
            // dropped here.
            if (isFinishing()) {
                Log.w("SuddenPlus", "Loading: updateUI() @ " + Enumeration.LoadingState.getTitle(msg.what) + " - CANCELLED");
                return;
            }
            // Connectivity is checked before every step. Losing the network at any point stops the
            // chain and leaves the error dialog, whose cancel finishes the activity.
            if (!NetworkUtils.isOnline(Loading.this)) {
                showError(R.string.error_network);
                Log.e("SuddenPlus", "Offline mode, Quit App");
                return;
            }
            switch (Enumeration.LoadingState.get(msg.what)) {
                // There is no break here. The start message adds one step of progress and then
                // falls through to fetch the startup parameters. Later retries enter at
                // Startup_params_get and add no progress.
                case loading_start:
                    addProgress();
                case Startup_params_get: {
                    getStartUpParams();
                    break;
                }
                case Startup_params_retry:
                    // Startup parameter failures retry without limit, each one after
                    // Settings.apiRetryGap.
                    updateUI.sendEmptyMessageDelayed(Enumeration.LoadingState.Startup_params_get.ordinal(), Settings.apiRetryGap);
                    break;
                case Startup_params_done:
                    updateAppProcess();
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.check_account_migrate_done.ordinal());
                    break;
                case check_account_migrate_done: { // only call when after account
                    // migration
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.Menu_List_get.ordinal());
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.Interstital_ad_get.ordinal());
                    checkAppVersion();
                    addProgress();
                    LoggingUtils.getInstance().logNGS(Loading.this, "app_start");
                    break;
                }
                case Gcm_register:
                    regPush();
                    break;
                case Menu_List_get:
                    getMenuList();
                    break;
                case Menu_List_retry:
                    updateUI.sendEmptyMessageDelayed(Enumeration.LoadingState.Menu_List_get.ordinal(), Settings.apiRetryGap);
                    break;
                case Menu_List_done:
                    addProgress();
                    menuReady = true;
                    break;
                case Interstital_ad_get: {
                    getInterstitialAd();
                    // The ad gets 5000 ms. If neither listener callback has fired by then, the
                    // timeout case marks the ad step settled with no ad.
                    updateUI.sendEmptyMessageDelayed(Enumeration.LoadingState.Interstital_ad_timeout.ordinal(), 5000);
                    break;
                }
                case Interstital_ad_timeout:
                    if (!adReady) {
                        adReady = true;
                        haveAd = false;
                    }
                    break;
                case Interstital_ad_done:
                    // The ad reported in time, so its pending timeout is cancelled before it can
                    // fire.
                    updateUI.removeMessages(Enumeration.LoadingState.Interstital_ad_timeout.ordinal());
                    adReady = true;
                    addProgress();
                    break;
                case Version_checked:
                    versionChecked = true;
                    addProgress();
                    break;
                case Timeout:
                    // This returns before the readiness check. The progress dialog stays up until
                    // all three steps finish and removeDialog closes it.
                    showLoading(R.string.msg_network);
                    return;
                case Error_serious:
                    // This falls into default and then reaches the readiness check like the other
                    // cases.
                    showError(R.string.error_serious);
                default:
                    break;
            }

            // All three flags are needed. Worked count: start, account step, menu, ad and version
            // each call addProgress once, filling the bar to the max of 5 set in onCreate.
            if (menuReady && adReady && versionChecked) {
                updateUI.removeMessages(Enumeration.LoadingState.Timeout.ordinal());
                removeDialog();
                if (haveAd) {
                    showAd();
                } else {
                    startApp();
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity stack is cleared before anything else, so earlier screens tracked by the
        // manager are dropped when the splash starts.
        ActivityStackManager.getInstance().clear();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        progress = (ProgressBar) findViewById(R.id.loading_progress);
        // A max of 5 matches the five addProgress steps in the handler.
        progress.setMax(5);
        setBg();
        clearCache();           // clear cache if necessary
        LocationHelper.getInstance().requestLocationUpdates(this);
        // metrics is inherited from BaseActivity and handed to the API layer before any request is
        // made.
        API.setDisplayMetrics(metrics);

        preference = getSharedPreferences(AppParams.getPreference_app(), Activity.MODE_PRIVATE);
        // The default of true marks a fresh install. The flag is written false first, so the old
        // external "SuddenPlus" folder is wiped only on that one launch.
        if (preference.getBoolean("firstLaunch", true)) {
            // Do first run stuff here then set 'firstlaunch' as false
            preference.edit().putBoolean("firstLaunch", false).commit();
            removeOldAppData(new File(Environment.getExternalStorageDirectory(), "SuddenPlus"));
        }

        // The counter starts at 3 when unset, so the tutorial shows on the first three launches: 3
        // goes to 2, 2 to 1, 1 to 0, and after that it is skipped.
        int tutorialCnt = preference.getInt("tutorial", 3);

        if (tutorialCnt > 0) {
            preference.edit().putInt("tutorial", tutorialCnt - 1).commit();
            loadTutorial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the tutorial is open, loading does not start. onActivityResult clears the flag,
        // and it runs before onResume when the tutorial returns.
        // versionChecked is not reset here, so a check from an earlier start still counts.
        if (!onTutorial) {
            haveAd = false;
            adReady = false;
            menuReady = false;

            updateUI.sendEmptyMessageDelayed(Enumeration.LoadingState.Timeout.ordinal(), TIMEOUT);
            updateUI.sendEmptyMessage(Enumeration.LoadingState.loading_start.ordinal());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts. Returning from the tutorial clears the flag, so the following
        // onResume starts loading.
        onTutorial = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the location updates requested in onCreate.
        LocationHelper.getInstance().removeUpdates();
    }

    public void setBg() {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.splash_bg);
        // This is minutes since midnight. For example, 18:00 gives 1080, which is inside [330,
        // 1170) and picks the sunset image. 20:00 gives 1200 and 05:00 gives 300, and both pick
        // the night image.
        int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(
                Calendar.MINUTE);

        if (time >= 330 && time < 1170) {
            bg.setBackgroundResource(R.drawable.splash_logo_sunset);
        } else {
            bg.setBackgroundResource(R.drawable.splash_logo_night);
        }
    }

    public void clearCache() {
        // check db to remove read news more than 3 days
        try {
            // The age limit is in seconds: 259200 is 3 × 86400.
            DbNewsRead.clearOlderThan(this, 259200L);
        } catch (Exception e) {
            Log.e("SuddenPlus", "Loading: clearCache() ", e);
            // A failure in either table shows the error dialog, but clearing still continues with
            // the next step.
            showError(R.string.error_serious);
        }

        // check db to remove read noti more than 1 week
        try {
            DbNotiRead.clearOlderThan(this, 604800L);
        } catch (Exception e) {
            Log.e("SuddenPlus", "Loading: clearCache() 2 ", e);
            showError(R.string.error_serious);
        }

        // check cache folder to remove files more than 1 days
        long expired = new Date().getTime() - 86400000L;
        for (File f : getCacheDir().listFiles()) {
            if (f.lastModified() < expired)
                f.delete();
        }

        // add .nomedia to cache directory to prevent showed in gallery
        try {
            File noMedia = new File(getCacheDir(), ".nomedia");
            // createNewFile leaves an existing file alone, so repeat launches keep the same
            // marker.
            noMedia.createNewFile();
        } catch (IOException e) {
            Log.e("SuddenPlus", "Loading: create noMedia fail @ " + e.toString());
        }


    }

    /**
     * Works depth first: children are removed before their directory, because a directory delete
     * needs it empty. A missing directory does nothing, and any exception is logged and ends the
     * walk.
     */
    public void removeOldAppData(File dir) {
        try {
            if (dir.exists() && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    if (file.isDirectory())
                        removeOldAppData(file);
                    else
                        file.delete();
                }
                dir.delete();
            }
        } catch (Exception e) {
            Log.e("SuddenPlus", "Loading: removeOldAppData", e);
        }
    }

    /**
     * Broadcasts a legacy launcher request to install a shortcut. The extra "duplicate" set to
     * false asks the launcher not to add a second copy.
     */
    public void addLauncherShortCut() {
        Intent shortcutIntent = new Intent();
        // The target class is named by string, as the app package name plus ".Loading".
        shortcutIntent.setClassName(getPackageName(), getPackageName() + ".Loading");

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                R.drawable.ic_launcher));
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        sendBroadcast(addIntent);
    }

    public void loadTutorial() {
        onTutorial = true;
        Intent intent = new Intent(this, Tutorial.class);
        // Uses request code 1. onActivityResult clears onTutorial whatever code comes back.
        startActivityForResult(intent, 1);
    }

    public void getStartUpParams() {
        // The network call runs on its own thread. Success posts Startup_params_done, and any
        // other outcome posts a retry.
        new Thread() {
            public void run() {

                switch (API.getStartupParams(Loading.this, appParams, AdUtils.getInstance(),
                        LoggingUtils.getInstance())) {
                    case Success: { // complete updating app params
                        updateUI.sendEmptyMessage(Enumeration.LoadingState.Startup_params_done.ordinal());
                        break;
                    }
                    default:
                        updateUI.sendEmptyMessage(Enumeration.LoadingState.Startup_params_retry.ordinal());
                        break;
                }
            }
        }.start();
    }

    public void getMenuList() {
        new Thread() {
            public void run() {
                // The API fills this list, and it is stored in MenuParams only on Success.
                List<MenuRow> menuList = new ArrayList<MenuRow>();
                switch (API.getMenuList(Loading.this, menuList)) {
                    case Success: { // complete updating menu
                        MenuParams.getInstance().setMenuList(Loading.this, menuList);
                        updateUI.sendEmptyMessage(Enumeration.LoadingState.Menu_List_done.ordinal());
                        break;
                    }
                    case General_Error: { // critical error, data corrupted
                        // Trace: menuRetry starts at 5. The first five General_Errors take it to
                        // 4, 3, 2, 1 and 0 and fall through to a retry. The sixth takes it to -1
                        // and posts Error_serious instead.
                        if (--menuRetry < 0) {
                            updateUI.sendEmptyMessage(Enumeration.LoadingState.Error_serious.ordinal());
                            break;
                        }
                        // no break here if survived
                    }
                    default: {
                        updateUI.sendEmptyMessage(Enumeration.LoadingState.Menu_List_retry.ordinal());
                        break;
                    }
                }
            }
        }.start();
    }

    public void getInterstitialAd() {
        // A null view means no ad is offered. In that case the step is reported at once with
        // haveAd false.
        final PublisherAdView adView = AdUtils.getInstance().getIndexSplashAdView(this);

        if (adView != null) {
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // haveAd is set before posting, so the handler sees it when it runs the
                    // readiness check.
                    haveAd = true;
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.Interstital_ad_done.ordinal());
                }

                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    haveAd = false;
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.Interstital_ad_done.ordinal());
                }
            });

            // The listening view is stored in AdUtils as the last splash ad.
            AdUtils.getInstance().setLastSplashAd(adView);
        } else {
            haveAd = false;
            updateUI.sendEmptyMessage(Enumeration.LoadingState.Interstital_ad_done.ordinal());
        }
    }

    public void checkAppVersion() {
        PackageManager pkgMgr = getPackageManager();

        try {
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(getPackageName(), 0);
            final int appVer = pkgInfo.versionCode;
            int minVer = appParams.getMinVer(this);
            int curVer = appParams.getCurrentVer(this);
            // Push registration and the version comparison run only when the Play services check
            // passes.
            boolean result = GcmUtils.checkPlayServices(this);
            if(result) {
                updateUI.sendEmptyMessage(Enumeration.LoadingState.Gcm_register.ordinal());
                // This runs when the server's current version is newer than the installed
                // versionCode. The overall timeout is cancelled so the network dialog does not
                // cover the update dialog. Version_checked is not posted here, so loading waits on
                // the user.
                if (curVer > appVer) { // need update app
                    updateUI.removeMessages(Enumeration.LoadingState.Timeout.ordinal());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.update_title);
                    builder.setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                        }
                    });
                    // Example: installed 10 and current 12. A minimum of 11 forces the update and
                    // offers only quit. A minimum of 9 makes it optional.
                    if (minVer > appVer) { // forced update app
                        builder.setMessage(getString(R.string.update_msg_must).replace("_appname_",
                                getString(R.string.app_name)));
                        builder.setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Loading.this,
                                        getString(R.string.update_cancel).replace("_appname_", getString(R.string.app_name)),
                                        Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    } else {
                        builder.setMessage(getString(R.string.update_msg).replace("_appname_",
                                getString(R.string.app_name)));
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Loading.this, R.string.update_cancel, Toast.LENGTH_LONG).show();
                                // Declining an optional update marks the check done and arms the
                                // timeout again for the remaining steps.
                                updateUI.sendEmptyMessage(Enumeration.LoadingState.Version_checked.ordinal());
                                updateUI.sendEmptyMessageDelayed(Enumeration.LoadingState.Timeout.ordinal(), TIMEOUT);
                            }
                        });
                    }
                    // Not cancelable, so back cannot dismiss it and one of the buttons must be
                    // chosen.
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    updateUI.sendEmptyMessage(Enumeration.LoadingState.Version_checked.ordinal());
                }
            }
        } catch (Exception e) {
            Log.e("SuddenPlus", "Loading: checkAppVersion() @ " + e.toString());
            // Any exception still counts as a finished check, so the readiness condition can still
            // be met.
            updateUI.sendEmptyMessage(Enumeration.LoadingState.Version_checked.ordinal());
        }
    }

    public void showAd() {
        Intent intent = new Intent(this, InterstitialAd.class);
        // The URI that launched the splash is passed on, together with the index_ad flag for the
        // ad screen.
        intent.setData(getIntent().getData());
        intent.putExtra("index_ad", true);
        startActivity(intent);
        finish();
    }

    public void startApp() {
        MenuRow menuRow = MenuParams.getInstance().getFirstPage();

        // firstLaunch2 reads true until the first startApp writes it false below.
        Intent intent = menuRow.toIntent(this, preference.getBoolean("firstLaunch2", true));
        if (intent != null) {
            intent.putExtra("animation_delay", 1000);
            startActivity(intent);
            overridePendingTransition(R.anim.none, R.anim.none); // app start no animation
            // The stack is cleared after the first page starts, so only the newly opened screens
            // remain tracked.
            ActivityStackManager.getInstance().clear();
        }

        preference.edit().putBoolean("firstLaunch2", false).commit();
        // A launch URI is opened in UrlSchemeActivity on top of the first page.
        if (getIntent().getData() != null) {
            Intent i = new Intent(this, UrlSchemeActivity.class);
            i.setData(getIntent().getData());
            startActivity(i);
        }
        finish();
    }

    private void regPush() {
        if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
            try {
                // Notifications default to enabled when the "gcm" preference is unset.
                boolean enableGCM = preference.getBoolean("gcm", true);
                UAirship.shared().getPushManager().setUserNotificationsEnabled(enableGCM);
                // No case in the handler matches Gcm_done, so it goes to default and then runs the
                // readiness check.
                updateUI.sendEmptyMessage(Enumeration.LoadingState.Gcm_done.ordinal());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If the error is recoverable, show the Play Services error dialog.
     */
    public static boolean checkPlayServices(final Context c) {
        // Request code passed to the Play services resolution dialog.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
        // Returns true only on SUCCESS. For a user-recoverable error it shows the Play services
        // dialog, and cancelling that dialog finishes the activity.
        if (ConnectionResult.SUCCESS != resultCode) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) c,
                        PLAY_SERVICES_RESOLUTION_REQUEST,
                            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((Activity) c).finish();
                }
            }).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle("This device is not support Google Play Services.");
                builder.setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) c).finish();
                    }
                });
                Log.i("Loading", "This device is not support Google Play Services.");
            }
            return false;
        }
        return true;
    }
    private void addProgress() {
        // Each call advances the bar by one step out of 5.
        progress.setProgress(progress.getProgress() + 1);
    }

    private void removeDialog() {
        try {
            // Exceptions from dismiss are swallowed so that replacing a dialog never stops the
            // handler.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void showLoading(int msg) {
        removeDialog();

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(msg));
        // Moves the dialog down by a quarter of the screen height. For example, 1920 px gives an
        // offset of 480.
        dialog.getWindow().getAttributes().y = metrics.heightPixels / 4;
        dialog.show();
    }

    private void showError(int errMsg) {
        removeDialog();

        // A new error dialog is built only when no dialog is still showing after removeDialog.
        if (dialog == null || !dialog.isShowing()) {
            // popup error message and wait for user to quit the app
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_general);
            builder.setMessage(getString(errMsg).replace("_appname_", getString(R.string.app_name)));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Stores the installed versionCode under "prevInstallCode" and returns true. If the package
     * lookup fails, it returns false and writes nothing.
     */
    private boolean updateAppProcess() {
        boolean result = false;
        int verCode;
        try {
            PackageManager pkgMgr = getPackageManager();
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(getPackageName(), 0);
            verCode = pkgInfo.versionCode;
        } catch (Exception e) {
            Log.e("SuddenPlus", "Loading: updateAppProcess() @ " + e.toString());
            return result;
        }

        // remember the installed version code
        preference.getInt("prevInstallCode", -1);
        preference.edit().putInt("prevInstallCode", verCode).commit();

        result = true;
        return result;
    }

}
