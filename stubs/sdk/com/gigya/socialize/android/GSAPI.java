// Stand-in for the Gigya SDK (com.gigya.socialize.android): no sign-in service. It keeps the
// listeners and at most one session, which only a test's call to login(GSObject) opens.
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

public class GSAPI {
    public static final int ERROR_NO_SESSION = 403;
    public static final int ERROR_UNKNOWN_METHOD = 400;

    private static GSAPI instance;

    private GSSocializeEventListener socializeEventListener;
    private GSAccountsEventListener accountsEventListener;
    private Session session;

    /** The signed-in state; getSession() is null while nobody is signed in. */
    public static class Session {
        private final GSObject account;
        private boolean valid = true;

        Session(GSObject account) {
            this.account = account;
        }

        public boolean isValid() {
            return valid;
        }
    }

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    /**
     * The context and API key are ignored here, while Gigya's initialize sets up the SDK with that
     * key.
     */
    public void initialize(Context context, String apiKey) {
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        socializeEventListener = listener;
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        accountsEventListener = listener;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Login, profile and comments screens come from the service: nothing opens here.
     */
    public void showPluginDialog(String plugin, GSObject params, GSPluginListener pluginListener,
            GSDialogListener dialogListener) {
    }

    /**
     * For tests: signs the given account in (as the login screen would) and fires the login
     * event of both listeners with it, on the calling thread. The account's "loginProvider"
     * names the provider ("site" if absent).
     */
    public void login(GSObject account) {
        session = new Session(new GSObject(account.toJsonString()));
        if (socializeEventListener != null) {
            socializeEventListener.onLogin(account.getString("loginProvider", "site"), account, null);
        }
        if (accountsEventListener != null) {
            accountsEventListener.onLogin(account, null);
        }
    }

    /**
     * Ends the session, if any, and fires the logout event of both listeners.
     */
    public void logout() {
        if (session == null) {
            return;
        }
        session.valid = false;
        session = null;
        if (socializeEventListener != null) {
            socializeEventListener.onLogout(null);
        }
        if (accountsEventListener != null) {
            accountsEventListener.onLogout(null);
        }
    }

    /**
     * Answers on the main thread after returning: the signed-in account for
     * socialize.getUserInfo and accounts.getAccountInfo, an error without a session
     * or for any other method.
     */
    public void sendRequest(final String method, GSObject params, final GSResponseListener listener,
            final Object context) {
        final GSResponse response;
        if (session == null) {
            response = error(ERROR_NO_SESSION, "Nobody is signed in");
        } else if ("socialize.getUserInfo".equals(method) || "accounts.getAccountInfo".equals(method)) {
            // The answer is only a copy of the account passed to login, while Gigya's service
            // returns its own record of the user.
            response = new GSResponse(0, new GSObject(session.account.toJsonString()));
        } else {
            response = error(ERROR_UNKNOWN_METHOD, "Method not served: " + method);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGSResponse(method, response, context);
                }
            });
        }
    }

    private static GSResponse error(int errorCode, String message) {
        GSObject data = new GSObject();
        data.put("errorCode", errorCode);
        data.put("errorMessage", message);
        return new GSResponse(errorCode, data);
    }
}
