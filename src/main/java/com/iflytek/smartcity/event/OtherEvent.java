/*
 * A mutable holder of three strings that are set and read only through getters and setters. Every
 * field starts as null until it is set, so readers must handle a missing route, address or title.
 */
package com.iflytek.smartcity.event;

/**
 * 关闭当前页面后要打开的页面（closeWebViewToLogin）：路由、地址与标题。
 */
public class OtherEvent {
    private String optpath;
    private String opturl;
    private String opttitle;

    public String getOptpath() {
        return optpath;
    }

    public void setOptpath(String optpath) {
        this.optpath = optpath;
    }

    public String getOpturl() {
        return opturl;
    }

    public void setOpturl(String opturl) {
        this.opturl = opturl;
    }

    public String getOpttitle() {
        return opttitle;
    }

    public void setOpttitle(String opttitle) {
        this.opttitle = opttitle;
    }
}
