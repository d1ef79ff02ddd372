/*
 * Form-input checks that show a toast with a caller-supplied tip and return false when a value is
 * empty or fails a regex. The int overloads resolve string resources through the application
 * context and, like the three-argument forms, funnel into the four-argument String version. The
 * isEmpty overloads are silent predicates that show no toast.
 */
package com.iflytek.smartcity.utils;

import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.smartcity.application.MyApplication;

import java.util.List;
import java.util.Map;

public class VerifyUtil {

    /**
     * Uses the same message for both the empty case and the pattern-mismatch case.
     */
    public static boolean isVerify(String content, String pattern, int emptyTip){
        return isVerify(content,pattern,emptyTip,emptyTip);
    }

    /**
     * Converts both resource ids to text up front, so the application context must already be
     * available.
     */
    public static boolean isVerify(String content, String pattern, int emptyTip, int compareTip){
        return isVerify(content,pattern, MyApplication.getAppContext().getString(emptyTip),MyApplication.getAppContext().getString(compareTip));
    }

    public static boolean isVerify(String content, String pattern, String emptyTip){
        return isVerify(content,pattern,emptyTip,emptyTip);
    }
    /**
     * 验证
     */
    public static boolean isVerify(String content, String pattern, String emptyTip, String compareTip){
        if (isEmptyTip(content,emptyTip)){
            return false;
        }
        if (null != pattern && !content.matches(pattern) ){
            ScToastUtil.showToast(compareTip);
            return false;
        }
        return true;
    }

    /**
     * 是否为空
     */
    public static boolean isEmptyTip( String content, String emptyTip){
        // The check does not trim, so "  " counts as present here, although isEmpty(String) would
        // call it empty.
        if (null == content || content.isEmpty()) {
            ScToastUtil.showToast(emptyTip);
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String value) {
        // Treats null, the literal "null" in any case, and whitespace-only text as empty. So
        // "NULL" and "  " give true, while " a " gives false.
        return value == null ? true : "null".equalsIgnoreCase(value)?true : value.trim().isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null? true: value.isEmpty();
    }

    public static boolean isEmpty(List<?> value) {
        return value == null?true:value.isEmpty();
    }

    /**
     * Only null counts as empty here. A String held in an Object-typed variable binds to this
     * overload at compile time, so "null" or "" would not be treated as empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null?true:false;
    }
}
