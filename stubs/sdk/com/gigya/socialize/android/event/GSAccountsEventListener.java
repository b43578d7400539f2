// Stand-in for the Gigya SDK (com.gigya.socialize.android.event): sign-in events of the account.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSAccountsEventListener {
    void onLogin(GSObject account, Object context);

    void onLogout(Object context);
}
