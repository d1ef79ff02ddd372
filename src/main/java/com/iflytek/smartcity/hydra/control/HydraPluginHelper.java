package com.iflytek.smartcity.hydra.control;

import com.iflytek.hydra.framework.Hydra;
import com.iflytek.smartcity.hydra.plugins.CommonPlugin;
import com.iflytek.smartcity.hydra.plugins.LocationPlugin;
import com.iflytek.smartcity.hydra.plugins.UpdatePlugin;

/**
 * @Description 插件注册
 */
public class HydraPluginHelper {

    /**
     * Registers the app's plugins under the names the pages call them by.
     *
     * @param hydra 当前页面的hydra
     */
    public void addAllPlugin(Hydra hydra) {
        hydra.registerPlugin("CommonPlugin", CommonPlugin.class.getName());
        hydra.registerPlugin("LocationPlugin", LocationPlugin.class.getName());
        hydra.registerPlugin("UpdatePlugin", UpdatePlugin.class.getName());
    }
}
