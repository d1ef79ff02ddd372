/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * a WebView with the bridge object "HydraBridge", whose exec(json) calls a plugin method on the
 * main thread. The message: {"plugin":"CommonPlugin","method":"go2Url","callbackId":"c1",
 * "parameters":{...}}; the answer: javascript:HydraBridge_callback({"callbackId","code","text","keep"}). */
package com.iflytek.hydra.framework;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.hydra.framework.bridge.JsResult;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Hydra {

    private static final String TAG = "Hydra";
    private static final int CODE_FAIL = 99999;

    private final WebView webView;
    private final HydraEngine engine;
    private final Map<String, String> pluginClasses = new HashMap<>();
    private final Map<String, HydraPlugin> plugins = new HashMap<>();

    public Hydra(HydraContainer container, String url) {
        webView = new WebView(container.getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        engine = new HydraEngine(container, webView);
        webView.addJavascriptInterface(new Bridge(), "HydraBridge");
        webView.loadUrl(url);
    }

    /** The WebView. */
    public View getView() {
        return webView;
    }

    /** Pages call the plugin by name; it is built through its (HydraEngine) constructor on first use. */
    public void registerPlugin(String name, String className) {
        pluginClasses.put(name, className);
    }

    /** Adds a built plugin under its class's simple name. */
    public void addPlugin(HydraPlugin plugin) {
        plugins.put(plugin.getClass().getSimpleName(), plugin);
        hearPermissionResults(plugin);
    }

    private void hearPermissionResults(HydraPlugin plugin) {
        Activity activity = engine.getActivity();
        if (activity instanceof BaseWebActivity) {
            ((BaseWebActivity) activity).addPermissionResultPlugin(plugin);
        }
    }

    private HydraPlugin plugin(String name) throws ReflectiveOperationException {
        HydraPlugin plugin = plugins.get(name);
        if (plugin == null && pluginClasses.containsKey(name)) {
            plugin = (HydraPlugin) Class.forName(pluginClasses.get(name))
                    .getConstructor(HydraEngine.class).newInstance(engine);
            plugins.put(name, plugin);
            hearPermissionResults(plugin);
        }
        return plugin;
    }

    /** Runs on the main thread. A plugin method that throws makes the exception go on up. */
    private void call(JsMessage msg) {
        try {
            HydraPlugin plugin = plugin(msg.plugin);
            if (plugin == null) {
                engine.sendResult(msg, new JsResult(CODE_FAIL, "no plugin " + msg.plugin, 0));
                return;
            }
            Method method;
            try {
                method = plugin.getClass().getMethod(msg.method, JsMessage.class);
            } catch (NoSuchMethodException e) {
                engine.sendResult(msg, new JsResult(CODE_FAIL, "no method " + msg.plugin + "." + msg.method, 0));
                return;
            }
            method.invoke(plugin, msg);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "plugin " + msg.plugin, e);
            engine.sendResult(msg, new JsResult(CODE_FAIL, "no plugin " + msg.plugin, 0));
        }
    }

    /** The object pages reach as window.HydraBridge. */
    public final class Bridge {

        private Bridge() {
        }

        /** @param json {"plugin","method","callbackId","parameters":{...}} */
        @JavascriptInterface
        public void exec(String json) {
            final JsMessage msg = new JsMessage();
            try {
                JSONObject object = new JSONObject(json);
                msg.plugin = object.optString("plugin");
                msg.method = object.optString("method");
                msg.callbackId = object.optString("callbackId");
                JSONObject parameters = object.optJSONObject("parameters");
                msg.parameters = parameters != null ? parameters : new JSONObject();
            } catch (JSONException e) {
                Log.e(TAG, "not a bridge message: " + json, e);
                return;
            }
            engine.post(new Runnable() {
                @Override
                public void run() {
                    call(msg);
                }
            });
        }
    }
}
