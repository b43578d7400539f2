// Stand-in for the Gigya SDK (com.gigya.socialize.android): a plugin fragment. There is no
// plugin service here, so it shows nothing and reports no events.
package com.gigya.socialize.android;

import android.support.v4.app.Fragment;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSPluginListener;

public class GSPluginFragment extends Fragment {
    private String plugin;
    private GSObject params;
    private GSPluginListener pluginListener;

    public static GSPluginFragment newInstance(String plugin, GSObject params) {
        GSPluginFragment fragment = new GSPluginFragment();
        fragment.plugin = plugin;
        fragment.params = params;
        return fragment;
    }

    /**
     * The listener is kept but never called, unlike Gigya's fragment, which reports the plugin's
     * events to it.
     */
    public void setPluginListener(GSPluginListener pluginListener) {
        this.pluginListener = pluginListener;
    }
}
