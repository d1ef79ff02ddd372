/*
 * An immutable callback result: all three values are set once in the constructor and only read
 * afterwards. What code holds depends on type.
 */
package com.iflytek.smartcity.model;

/**
 * 微信回调结果（EventBus 事件）。type：1 授权登录，2 分享，3 小程序返回。
 */
public class WeiXin {
    private final int type;
    /** 授权 code，或小程序返回的 extMsg */
    private final String code;
    /** BaseResp.errCode */
    private final int errCode;

    public WeiXin(int type, String code, int errCode) {
        this.type = type;
        this.code = code;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getErrCode() {
        return errCode;
    }
}
