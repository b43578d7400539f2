/*
 * Wraps the Gigya Android SDK: a lazily built singleton initializes GSAPI with a key looked up
 * through Utils.getKey, then opens the login, profile, comments and share plugins as dialogs or as
 * an embedded fragment. The logged-in account is cached in the static mUser and mirrored as Gson
 * JSON in the preferences from Utils.getPreference, so it outlives the process. onResume must be
 * called with the current view to install the SDK event listeners; login and logout events then
 * update the stored user, redraw the user view and fire the optional callbacks. onPause detaches
 * the view, so later updates change only stored data.
 */
package com.calsario.gigya.gigyalogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.google.gson.Gson;
import com.calsario.gigya.gigyalogin.model.NotifyGigyaLoginOrSignUpResponse;

public class GigyaHelper {
    public static final String TAG = "GigyaHelper";
    /**
     * The singleton, the GSAPI handle, the user cache and the context are static and shared by
     * every caller; getInstance builds a new helper whenever either of the first two is null.
     */
    private static GigyaHelper mGigyaHelper;
    private static GSAPI mGSAPI;
    /**
     * Comma-separated provider list for the comments plugin; the default empty string makes
     * showComment use its built-in list.
     */
    private static String serviceProviders = "";
    /**
     * View currently drawn by drawView; set by onResume and getView, cleared in onPause, and while
     * null drawView does nothing.
     */
    private View mView;
    /**
     * In-memory copy of the stored account; null means either not yet loaded or logged out, and
     * getUser then reads preferences again.
     */
    private static GSObject mUser;
    private static Context mContext;
    private GigyaLoginCallBack mGigyaLoginCallBack;
    private GigyaLogoutCallBack mGigyaLogoutCallBack;

    public static final String GIGYA_PREFERENCE_KEY = "PREFERENCE_GIGYA";
    /**
     * Preferences key under which saveUser writes the account as Gson JSON.
     */
    public static final String GIGYA_USER_KEY = "GIGYA_USER";


    public static String getServiceProviders() {
        return serviceProviders;
    }

    public static void setServiceProviders(String serviceProviders) {
        GigyaHelper.serviceProviders = serviceProviders;
    }

    /**
     * Creates the helper and initializes GSAPI only when needed; later calls return the existing
     * helper and ignore their context argument, so mContext stays the one given at creation.
     */
    public static GigyaHelper getInstance(Context context) {

        if ((mGSAPI == null) || (mGigyaHelper == null)) {

            mGigyaHelper = new GigyaHelper(context);
            mContext = context;
        }

        return mGigyaHelper;
    }

    public void setGigyaLoginCallBack(GigyaLoginCallBack gigyaLoginCallBack) {
        mGigyaLoginCallBack = gigyaLoginCallBack;
    }

    public void setGigyaLogoutCallBack(GigyaLogoutCallBack gigyaLogoutCallBack) {
        mGigyaLogoutCallBack = gigyaLogoutCallBack;
    }

    /**
     * Private so instances come only from getInstance; GSAPI must be initialized here with the API
     * key before any plugin dialog or request is made.
     */
    private GigyaHelper(Context context) {
        mGSAPI = GSAPI.getInstance();
        mGSAPI.initialize(context, Utils.getKey(context, GIGYA_API_KEY_NAME));
    }


    /**
     * Login to Gigya
     */
    public void login() {


        GSObject params = new GSObject();
        // On API levels up to Gingerbread the screen set is limited to a fixed provider list;
        // newer devices send no enabledProviders, leaving the choice to the screen set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            params.put("enabledProviders", "Facebook,Instagram,Twitter,Googleplus");
        }

        // Screen set and registration source are read through Utils.getKey using the key names
        // declared at the end of the class.
        params.put("screenSet", Utils.getKey(mContext, GIGYA_LOGIN_KEY_NAME));
        params.put("regSource", Utils.getKey(mContext, GIGYA_REG_SOURCE_KEY_NAME));
        params.put("lang", "zh-hk");

        // These listeners only log, and KEEP_LOG is false; the login itself reaches this class
        // through the socialize listener installed in onResume.
        mGSAPI.showPluginDialog("accounts.screenSet",
                params,
                new GSPluginListener() {
                    @Override
                    public void onLoad(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onLoad");
                        }
                    }

                    @Override
                    public void onError(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onError");
                        }

                    }

                    @Override
                    public void onEvent(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "PluginListener onEvent");
                        }
                    }
                }, new GSDialogListener() {
                    @Override
                    public void onDismiss(boolean ok, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "GSDialogListener onDismiss " + ok);
                        }

                    }
                });
    }


    /**
     * Opens the profile screen set the same way login opens the login one; drawView wires it to a
     * tap on the user info row.
     */
    public void viewProfile() {

        GSObject params = new GSObject();
        params.put("screenSet", Utils.getKey(mContext, GIGYA_PROFILE_KEY_NAME));
        params.put("lang", "zh-hk");
        mGSAPI.showPluginDialog("accounts.screenSet",
                params,
                new GSPluginListener() {
                    @Override
                    public void onLoad(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onLoad");
                        }

                    }

                    @Override
                    public void onError(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onError");
                        }

                    }

                    @Override
                    public void onEvent(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onEvent");
                        }
                    }
                }, new GSDialogListener() {
                    @Override
                    public void onDismiss(boolean ok, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "GSDialogListener onDismiss " + ok);
                        }

                    }
                });
    }


    /**
     * Opens the comments dialog for the stream named by title, in the category read through
     * Utils.getKey.
     */
    public void showComment(String title) {


        GSObject params = new GSObject();
        params.put("categoryID", Utils.getKey(mContext, GIGYA_COMMENT_KEY_NAME));
        params.put("streamID", title);
        params.put("lang", "zh-hk");
        params.put("version", "2");
        // Example: after setServiceProviders("Facebook,Twitter") only those two providers are
        // offered; with the default empty string the five-provider list below is sent.
        if (!serviceProviders.isEmpty()) {
            params.put("enabledProviders", serviceProviders);
        } else {
            params.put("enabledProviders", "Facebook,Instagram,Twitter,LinkedIn,Googleplus");
        }

        GSAPI.getInstance().showPluginDialog(
                "comments.commentsUI",
                params,
                new GSPluginListener() {
                    @Override
                    public void onLoad(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onLoad");
                        }

                    }

                    @Override
                    public void onError(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onError");
                        }
                    }

                    @Override
                    public void onEvent(GSPluginFragment dialogFragment, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onEvent");
                        }
                    }
                },
                new GSDialogListener() {
                    @Override
                    public void onDismiss(boolean ok, GSObject result) {
                        if (KEEP_LOG) {
                            Log.v(TAG, "onDismiss");
                        }
                    }
                });

    }

    /**
     * Embeds a Facebook Like share bar for url as a fragment added to the container whose id is
     * view.getId(), so view must carry an id that exists in the activity's layout.
     */
    public void showLike(FragmentActivity activity, View view, String url) {

        GSObject userAction = new GSObject();
        userAction.put("linkBack", url);

        GSObject params = new GSObject();
        params.put("userAction", userAction);
        params.put("shareButtons", "facebook-Like");
        params.put("deviceType", "mobile");

        GSPluginFragment gsPluginFragment = GSPluginFragment.newInstance("socialize.ShareBarUI", params);
        gsPluginFragment.setPluginListener(new GSPluginListener() {
            @Override
            public void onLoad(GSPluginFragment dialogFragment, GSObject result) {
                if (KEEP_LOG) {
                    Log.v(TAG, "PluginListener onLoad");
                }
            }

            @Override
            public void onError(GSPluginFragment dialogFragment, GSObject result) {
                if (KEEP_LOG) {
                    Log.v(TAG, "PluginListener onError");
                }
            }

            @Override
            public void onEvent(GSPluginFragment dialogFragment, GSObject result) {
                if (KEEP_LOG) {
                    Log.v(TAG, "PluginListener onEvent");
                }
            }
        });

        // A failing transaction, such as a commit after the activity saved its state, is only
        // printed, and the screen goes on without the bar.
        try {
            activity.getSupportFragmentManager().beginTransaction().add(view.getId(), gsPluginFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a vertical share dialog in which url fills both description and linkBack and title is
     * the shared title.
     */
    public void showShareBar(String url, String title) {

        GSObject userAction = new GSObject();
        userAction.put("title", title);
        userAction.put("description", url);
        userAction.put("linkBack", url);

        GSObject params = new GSObject();
        params.put("userAction", userAction);
        params.put("deviceType", "mobile");
        params.put("shareButtons", "facebook,twitter-tweet,email,lineit,whatapp");
        params.put("layout", "vertical");

        GSAPI.getInstance().showPluginDialog("socialize.ShareBarUI", params, new GSPluginListener() {
            @Override
            public void onLoad(GSPluginFragment pluginFragment, GSObject obj) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onLoad");
                }

            }

            @Override
            public void onError(GSPluginFragment pluginFragment, GSObject error) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onError");
                }

            }

            @Override
            public void onEvent(GSPluginFragment pluginFragment, GSObject event) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onEvent");
                }

            }
        }, new GSDialogListener() {
            @Override
            public void onDismiss(boolean reloadNeeded, GSObject response) {
                if (KEEP_LOG) {
                    Log.v(TAG, "GSDialogListener onDismiss");
                }

            }
        });

    }

    /**
     * Log out Gigya
     */
    public void logout() {
        // Only asks the SDK to log out; the stored user is cleared when the SDK reports the logout
        // to the listener set in onResume, so without that listener nothing local changes.
        mGSAPI.logout();
    }

    /**
     * @return login status
     */
    public boolean hasValidSession() {
        // A session counts only if one exists and the SDK reports it valid.
        return (mGSAPI.getSession() != null && mGSAPI.getSession().isValid());
    }

    /**
     * True whenever an account is cached or stored, whether or not the session is still valid;
     * callers pair it with hasValidSession.
     */
    public boolean hasAccount() {

        return getAccount() != null;
    }

    public GSObject getAccount() {
        return getUser();
    }

    /**
     * Keeps the view for redraws and replaces the SDK's socialize and accounts listeners; call it
     * on each resume so logins and logouts redraw this view.
     */
    public void onResume(View view) {

        mView = view;

        mGSAPI.setSocializeEventListener(new GSSocializeEventListener() {
            @Override
            public void onConnectionAdded(String providerName, GSObject account, Object context) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onConnectionAdded" + providerName);
                }
            }

            @Override
            public void onConnectionRemoved(String providerName, Object context) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onConnectionRemoved" + providerName);
                }
            }

            @Override
            public void onLogin(String providerName, GSObject account, Object context) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onLogin" + providerName);
                }

                // The account is stored and drawn before the callback runs, so the callback
                // already sees getUser return it.
                setUser(account);
                if (mGigyaLoginCallBack != null) {
                    mGigyaLoginCallBack.onLoginSuccess(account);
                }
            }

            @Override
            public void onLogout(Object context) {

                if (KEEP_LOG) {
                    Log.v(TAG, "onLogout");
                }

                // Clears the stored user and redraws the login row, then notifies the callback,
                // then calls Utils.onBack.
                setUser(null);
                if (mGigyaLogoutCallBack != null) {
                    mGigyaLogoutCallBack.onLogoutSuccess();
                }

                Utils.onBack();
            }
        });

        // This accounts listener only logs; the stored user changes only through the socialize
        // listener above.
        mGSAPI.setAccountsEventListener(new GSAccountsEventListener() {
            @Override
            public void onLogin(GSObject account, Object context) {
                if (KEEP_LOG) {
                    Log.v(TAG, "onLogin");
                }
            }

            @Override
            public void onLogout(Object context) {

                if (KEEP_LOG) {
                    Log.v(TAG, "onLogout");
                }
            }
        });
    }

    /**
     * Re-fetches user info only when a user is stored and the session is valid; a non-zero error
     * code, or either check failing, clears the stored user and shows the login row.
     */
    public void refreshUserInfo() {
        if (hasAccount() && hasValidSession()) {

            mGSAPI.sendRequest("socialize.getUserInfo",
                    null,
                    new GSResponseListener() {
                        @Override
                        public void onGSResponse(String method, GSResponse response, Object context) {
                            if (response.getErrorCode() == 0) {
                                setUser(response.getData());

                            } else {

                                setUser(null);
                            }
                        }
                    }, null);

        } else {
            setUser(null);
        }
    }

    /**
     * With the view dropped, setUser still persists data but drawView skips drawing until onResume
     * or getView supplies a view again.
     */
    public void onPause() {
        mView = null;
        if (KEEP_LOG) {
            Log.v(TAG, "onPause");
        }
    }


    /**
     * Inflates a new user view on each call and makes it mView, so only the most recently returned
     * view is kept up to date.
     */
    public View getView() {

        mView = LayoutInflater.from(mContext).inflate(R.layout.view_user, null);
        drawView();
        return mView;
    }

    /**
     * Toggles between the login row and the user row inside mView; every redraw sets their click
     * listeners to login and viewProfile again.
     */
    private void drawView() {
        if (mView != null) {

            LinearLayout userLogin = (LinearLayout) mView.findViewById(R.id.user_login);
            LinearLayout userInfo = (LinearLayout) mView.findViewById(R.id.user_info);

            userInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewProfile();
                }
            });

            userLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            // Both a stored account and a valid session are needed to show user details; otherwise
            // the login row is shown.
            if (hasAccount() && hasValidSession()) {

                userLogin.setVisibility(View.GONE);
                userInfo.setVisibility(View.VISIBLE);

                TextView userName = (TextView) userInfo.findViewById(R.id.user_name);
                ImageView userPic = (ImageView) userInfo.findViewById(R.id.user_img);

                GSObject account = getUser();

                String pic = account.getString("photoURL", null);
                String first = account.getString("firstName", "");
                String last = account.getString("lastName", "");
                String email = account.getString("email", "");

                // Example: first "Ann" and last "" give "Ann ", shown as is; with both names empty
                // the blank " " trims to empty and the email is shown instead.
                String showName = (first + " " + last);

                if (TextUtils.isEmpty(showName.trim())) {

                    showName = email;
                }

                userName.setText(showName);
                // Without a photo URL the image view keeps whatever the layout or an earlier draw
                // set.
                if (pic != null && !pic.isEmpty()) {
                    SimpleImageUtils.displayImage(mView.getContext(), pic, userPic);
                }

            } else {

                userLogin.setVisibility(View.VISIBLE);
                userInfo.setVisibility(View.GONE);


            }
        }
    }

    /**
     * Persists first and then redraws, so the view always reflects the stored user; null logs the
     * view out.
     */
    public void setUser(GSObject user) {
        saveUser(user);
        drawView();
    }


    /**
     * Returns the stored user's UID, or the empty string when no user is stored (the null
     * dereference is caught) or when the lookup throws.
     */
    public String getUserDataId() {

        GSObject userObject = getUser();
        String result = "";

        try {
            result = userObject.getString("UID");
        } catch (Exception e) {
            Log.d(TAG, "no gigya user id");
        }
        return result;
    }

    /**
     * Same pattern as getUserDataId, for the UIDSignature field.
     */
    public String getUserToken() {

        GSObject userObject = getUser();
        String result = "";

        try {
            result = userObject.getString("UIDSignature");
        } catch (Exception e) {
            Log.d(TAG, "no gigya token");
        }
        return result;
    }


    /**
     * Parses the JSON stored under NGS_USER_KEY; missing or empty text gives null, and text that
     * fails to parse is overwritten with the empty string so later calls return null without
     * parsing it again.
     */
    public NotifyGigyaLoginOrSignUpResponse getNGSUser() {

        SharedPreferences settings = Utils.getPreference(mContext);

        String ngsUserStr = settings.getString(NGS_USER_KEY, "");
        if (!ngsUserStr.isEmpty()) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(ngsUserStr, NotifyGigyaLoginOrSignUpResponse.class);
            } catch (Exception e) {
                saveNGSUser("");
                Log.d(TAG, "no ngs ");
            }
        }
        return null;
    }


    /**
     * Reads output.response.user.id from the same stored JSON; a missing nested object throws and
     * is handled like a parse failure, clearing the text and returning the empty string.
     */
    public String getNGSUserDataId() {

        SharedPreferences settings = Utils.getPreference(mContext);

        String ngsUserStr = settings.getString(NGS_USER_KEY, "");
        if (!ngsUserStr.isEmpty()) {
            try {
                Gson gson = new Gson();
                NotifyGigyaLoginOrSignUpResponse output = gson.fromJson(ngsUserStr, NotifyGigyaLoginOrSignUpResponse.class);
                return output.response.user.id;
            } catch (Exception e) {
                saveNGSUser("");
                Log.d(TAG, "no ngs id");
            }
        }
        return "";
    }

    /**
     * Loads lazily: when the cache is empty the preference JSON is parsed with Gson into mUser,
     * and later calls return that object; nothing stored returns null and caches nothing.
     */
    public GSObject getUser() {

        if (mUser == null) {

            SharedPreferences preferences = Utils.getPreference(mContext);
            String userStr = preferences.getString(GIGYA_USER_KEY, "");

            if (TextUtils.isEmpty(userStr)) {
                return null;
            } else {
                mUser = new Gson().fromJson(userStr, GSObject.class);
            }
        }
        return mUser;
    }

    /**
     * Updates cache and preferences together so getUser and the stored copy agree; null removes
     * the key instead of storing a value, and commit writes synchronously.
     */
    public void saveUser(GSObject user) {

        mUser = user;

        SharedPreferences preferences = Utils.getPreference(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        if (user == null) {
            editor.remove(GIGYA_USER_KEY);

        } else {
            editor.putString(GIGYA_USER_KEY, new Gson().toJson(user));
        }

        editor.commit();
    }

    /**
     * null removes the key, while any other value, including the empty string the readers above
     * store, is written as is; both read back as no user.
     */
    public void saveNGSUser(String result) {

        SharedPreferences preferences = Utils.getPreference(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        if (result == null) {
            editor.remove(NGS_USER_KEY);
        } else {
            editor.putString(NGS_USER_KEY, result);
        }

        editor.commit();
    }


    /**
     * Optional listeners; they are called only from the listener set in onResume, and a null one
     * is skipped.
     */
    public interface GigyaLoginCallBack {
        void onLoginSuccess(GSObject account);
    }

    public interface GigyaLogoutCallBack {
        void onLogoutSuccess();
    }

    public static final String NGS_USER_KEY = "NGS_USER";
    /**
     * false, so every Log.v guarded by it is skipped; the Log.d calls are not guarded.
     */
    public static final boolean KEEP_LOG = false;

    /**
     * Names passed to Utils.getKey to look up the values, not the values themselves.
     */
    public static final String GIGYA_LOGIN_KEY_NAME = "gigya_login_key";
    public static final String GIGYA_PROFILE_KEY_NAME = "gigya_profile_key";
    public static final String GIGYA_COMMENT_KEY_NAME = "gigya_comment_key";
    public static final String GIGYA_REG_SOURCE_KEY_NAME = "gigya_reg_source_key";
    public static final String GIGYA_API_KEY_NAME = "gigya_api_key";


}
