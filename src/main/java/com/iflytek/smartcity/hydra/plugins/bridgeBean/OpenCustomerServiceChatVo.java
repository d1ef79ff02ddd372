/*
 * Holds a corp id and a customer-service URL with getters only; toString prints both as a
 * JSON-like string, with a null shown as "null".
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

/**
 * 描述：客服开启聊天用的实体
 */
public class OpenCustomerServiceChatVo {
    private String corpId;// 企业ID
    private String url; // 客服账号URL

    public String getCorpId() {
        return corpId;
    }

    public String getUrl() {
        return url;
    }

    @Override public String toString() {
        return "{"
                + "\"corpId\":\"" + corpId + "\""
                + ", \"url\":\"" + url + "\""
                + "}";
    }
}
