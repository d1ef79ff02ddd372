/*
 * Converts objects to and from JSON through one shared Gson instance, which can be reused across
 * threads.
 */
package com.iflytek.smartcity.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转（Gson）。
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToEntity(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
