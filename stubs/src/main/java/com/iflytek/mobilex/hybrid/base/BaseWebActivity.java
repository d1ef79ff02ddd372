/* Stand-in for the maker's mobilex library (not served), written from the app's callers only:
 * the Activity base of the web pages; it hands the permission results it gets, and its
 * destruction, to the bridge plugins made for it. */
package com.iflytek.mobilex.hybrid.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.iflytek.hydra.framework.HydraPlugin;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebActivity extends Activity {

    private final List<HydraPlugin> plugins = new ArrayList<>();

    /** The view to show, or null when the subclass sets its own content. */
    protected abstract ViewGroup buildWebContainer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = buildWebContainer();
        if (container != null) {
            setContentView(container);
        }
    }

    /** Called by Hydra for each plugin it makes or is given for this activity. */
    public void addPermissionResultPlugin(HydraPlugin plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (HydraPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        for (HydraPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }
}
