// Stand-in for the Gigya SDK (com.gigya.socialize.android.event): told when a plugin dialog closes.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSDialogListener {
    void onDismiss(boolean ok, GSObject result);
}
