// Stand-in for the Gigya SDK (com.gigya.socialize.android.event): events of a plugin (screen set, comments, share bar).
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

public interface GSPluginListener {
    void onLoad(GSPluginFragment pluginFragment, GSObject result);

    void onError(GSPluginFragment pluginFragment, GSObject result);

    void onEvent(GSPluginFragment pluginFragment, GSObject result);
}
