/* Stand-in for the maker's hydra framework (not served), written from the app's callers only:
 * one answer to a page's call. */
package com.iflytek.hydra.framework.bridge;

public class JsResult {

    public final int code;
    public final String text;
    /** 1 when more results for the same call follow, 0 for the last one. */
    public final int keep;

    public JsResult(int code, String text, int keep) {
        this.code = code;
        this.text = text;
        this.keep = keep;
    }
}
