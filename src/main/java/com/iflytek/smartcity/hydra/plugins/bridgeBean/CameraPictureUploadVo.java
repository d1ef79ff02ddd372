/*
 * Values the page sends, filled by key. Only file has a setter, so the image path can be replaced
 * after parsing while the other four values stay as received.
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

/**
 * 描述：页面上传图片的参数（webviewUploadCallHandler），字段名即页面发送的键。
 */
public class CameraPictureUploadVo {
    /** 本地图片路径 */
    private String file;
    private String member_id;
    private String checkin_point_id;
    private String token;
    private String type;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getCheckin_point_id() {
        return checkin_point_id;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }
}
