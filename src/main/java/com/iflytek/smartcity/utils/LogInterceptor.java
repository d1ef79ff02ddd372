/*
 * An OkHttp interceptor that logs each request's method and URL, passes the request on unchanged,
 * and then logs the response code together with the elapsed milliseconds.
 */
package com.iflytek.smartcity.utils;

import com.iflytek.framebase.utils.ScLogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 日志拦截器：记录请求行与响应码，请求照常继续。
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        ScLogUtil.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.currentTimeMillis();
        // If proceed throws, the exception propagates and the response line is never logged.
        Response response = chain.proceed(request);
        ScLogUtil.d(TAG, "<-- " + response.code() + " " + request.url()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
