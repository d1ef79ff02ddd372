/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * the base of the bridge plugins. Pages call a plugin's public methods taking a JsMessage. */
package com.iflytek.hydra.framework;

import android.content.Context;

import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.hydra.framework.bridge.JsResult;

public abstract class HydraPlugin {

    /** The activity of the Hydra that made this plugin. */
    protected Context mContext;
    private final HydraEngine engine;

    public HydraPlugin(HydraEngine engine) {
        this.engine = engine;
        this.mContext = engine.getActivity();
    }

    public Context getContext() {
        return mContext;
    }

    /** The last result of the call msg (keep 0). */
    public void sendResult(JsMessage msg, int code, String text) {
        sendResult(msg, new JsResult(code, text, 0));
    }

    public void sendResult(JsMessage msg, JsResult result) {
        engine.sendResult(msg, result);
    }

    /** The permission results of the plugin's activity; nothing by default. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The plugin's activity is destroyed; nothing by default. */
    public void onDestroy() {
    }
}
