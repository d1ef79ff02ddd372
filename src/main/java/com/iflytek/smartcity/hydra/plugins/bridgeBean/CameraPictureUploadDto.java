/*
 * Two strings fixed at construction, with no getters and no setters.
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

/**
 * 描述：上传结果，回给页面（code "1" 成功，"0" 失败；url 为上传后的地址）。
 */
public class CameraPictureUploadDto {
    private String code;
    private String url;

    public CameraPictureUploadDto(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
