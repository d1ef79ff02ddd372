/*
 * Keeps the context passed to its constructor and holds no other state.
 */
package com.iflytek.smartcity.utils;

import android.content.Context;

/**
 * 录音工具；目前只在 CommonPlugin 中创建，保存上下文。
 */
public class MediaRecorderUtil {
    private final Context context;

    public MediaRecorderUtil(Context context) {
        this.context = context;
    }
}
