/*
 * Holds four string settings for the web container and an install flag, built through the nested
 * Builder. All strings default to empty and isInstall defaults to true. The getters only read what
 * a Builder call or setInstall stored.
 */
package com.iflytek.smartcity.hydra.control;

import java.io.Serializable;

/**
 * 通用配置
 */
public class HydraConfig implements Serializable {
    public final static String HYDRA_THIS_CONFIG = "hydra_this_config";
    private String extra_url = "";
    private String isBack = "";
    private String isAddHeader = "";//是否添加header
    private String serviceName = ""; //预处理接口配置
    private boolean isInstall = true;

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public String getExtra_url() {
        return extra_url;
    }

    public String getIsBack() {
        return isBack;
    }

    /**
     * 接口配置项 ：isAddHeader
     **/
    public String getIsAddHeader() {
        return isAddHeader;
    }

    /**
     * 预处理的接口名称
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * HydraFramework配置类生成器
     */
    public static class Builder {
        /**
         * The Builder writes straight into this one instance, and create returns it without
         * copying, so setter calls made after create still change the returned config.
         */
        private final HydraConfig config = new HydraConfig();

        /**
         * Unlike setWebParamIsinstall, this leaves isInstall at its current value, which is true
         * unless it was set earlier.
         */
        public Builder setWebParam(String extra_url, String isBack, String isAddHeader, String serviceName) {
            config.extra_url = extra_url;
            config.isBack = isBack;
            config.isAddHeader = isAddHeader;
            config.serviceName = serviceName;
            return this;
        }

        public Builder setWebParamIsinstall(String extra_url, String isBack, String isAddHeader, String serviceName, boolean isInstall) {
            config.extra_url = extra_url;
            config.isBack = isBack;
            config.isAddHeader = isAddHeader;
            config.serviceName = serviceName;
            config.isInstall = isInstall;
            return this;
        }

        public HydraConfig create() {
            return config;
        }
    }
}
