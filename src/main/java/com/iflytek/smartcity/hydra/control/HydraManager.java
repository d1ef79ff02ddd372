package com.iflytek.smartcity.hydra.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.smartcity.hydra.ScWebActivity;

/**
 * @Description Hydra页面入口：保存配置并打开 ScWebActivity
 */
public class HydraManager {

    private static HydraManager instance;

    /**
     * The config of the next page to open. init replaces it, so each caller sets its own right
     * before loading.
     */
    private HydraConfig config;

    private HydraManager() {
    }

    public static synchronized HydraManager getInstance() {
        if (instance == null) {
            instance = new HydraManager();
        }
        return instance;
    }

    /**
     * 保存配置
     *
     * @param config 页面配置
     * @return this, so a load call can follow
     */
    public HydraManager init(HydraConfig config) {
        this.config = config;
        return this;
    }

    /**
     * 打开首页
     */
    public void loadWebView(Context context) {
        startWeb(context);
    }

    /**
     * 打开其他页面
     */
    public void loadWebViewOther(Context context) {
        startWeb(context);
    }

    /**
     * Starts ScWebActivity with the kept config under HydraConfig.HYDRA_THIS_CONFIG.
     */
    private void startWeb(Context context) {
        Intent intent = new Intent(context, ScWebActivity.class);
        intent.putExtra(HydraConfig.HYDRA_THIS_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
