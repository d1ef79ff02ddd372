/*
 * Holds the JPush alias string with a getter only and prints it as a JSON-like string.
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

/**
 * 描述：极光推送的参数
 */
public class PushAliasVo {
    private String JPushAlias;

    public String getJPushAlias() {
        return JPushAlias;
    }

    @Override public String toString() {
        return "{"
                + "\"JPushAlias\":\"" + JPushAlias + "\""
                + "}";
    }
}
