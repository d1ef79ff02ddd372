/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * what a plugin is built with: its activity and the way back to the page. */
package com.iflytek.hydra.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.hydra.framework.bridge.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraEngine {

    private final HydraContainer container;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    HydraEngine(HydraContainer container, WebView webView) {
        this.container = container;
        this.webView = webView;
    }

    Activity getActivity() {
        return container.getActivity();
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Calls the page's HydraBridge_callback({"callbackId","code","text","keep"}) through a
     * javascript: url, on the main thread. A null message is ignored.
     */
    void sendResult(JsMessage msg, JsResult result) {
        if (msg == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("callbackId", msg.callbackId);
            json.put("code", result.code);
            json.put("text", result.text);
            json.put("keep", result.keep);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // "%" would be taken for an escape in a javascript: url; \u0025 is the same character in JSON.
        final String url = "javascript:HydraBridge_callback(" + json.toString().replace("%", "\\u0025") + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
}
