/*
 * A mutable holder for one push turned into a notification. Title, content and the raw body each
 * have a getter and a setter, while url, type, sub_type and id can only be set; every field starts
 * as null.
 */
package com.iflytek.smartcity.utils.push;

/**
 * 一条推送转成的通知内容：标题、正文、推送原文与 extra 中的 url/type/sub_type/id。
 */
public class NotificationModel {
    private String title;
    private String content;
    /** 推送原文（body），点击通知时交给页面 */
    private String bodydetail;
    private String url;
    private String type;
    private String sub_type;
    private String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBodydetail() {
        return bodydetail;
    }

    public void setBodydetail(String bodydetail) {
        this.bodydetail = bodydetail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
