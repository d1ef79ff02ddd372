package com.iflytek.smartcity.model;

/**
 * 推送注册结果，经 EventBus 发出（PushHelper.init）。成功时 exception 为 null，失败时为
 * "errCode errDesc" 形式的错误说明。
 */
public class StateResult {
    private final String exception;

    public StateResult(String exception) {
        this.exception = exception;
    }

    /**
     * @return 失败原因；注册成功时为 null
     */
    public String getException() {
        return exception;
    }
}
