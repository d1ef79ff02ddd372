/*
 * Gson fills the private fields by reflection, so no setters are needed; getData returns null when
 * the response has no data object.
 */
package com.iflytek.smartcity.http;

/**
 * 图片上传接口的返回：{"data":{"url":"..."}}（Retrofit 的 Gson 转换器读取）。
 */
public class UploadVo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
