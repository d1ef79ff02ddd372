package com.iflytek.smartcity.event;

/**
 * 推送点击事件。isAlive 为来源键（"event_app_running_to_detail" / "event_app_norunning_to_detail"），
 * msgBody 为推送原文，backgroud 表示点击时应用不在运行。
 */
public class PushEvent {
    public String isAlive;
    public String msgBody;
    public boolean backgroud;
}
