/*
 * Gives Retrofit service proxies over one lazily built OkHttp client, a multipart photo upload
 * that goes through one of those proxies, and a one-off OkHttp request helper. getApiServices
 * builds the Retrofit instance on first use and keeps it in a static field, so timeouts, logging
 * and base URL stay fixed for the life of the process. upload builds the form parts and enqueues
 * ApiService.sendData with the caller's callback. nonSyncPost builds its own client on each call
 * and sends POST or GET depending on whether a body is given. Every request is enqueued, so
 * results arrive only through the supplied callbacks.
 */
package com.iflytek.smartcity.utils;

import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.http.ApiService;
import com.iflytek.smartcity.http.UploadVo;
import com.iflytek.smartcity.hydra.plugins.bridgeBean.CameraPictureUploadVo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetUtils {
    /**
     * Null until the first getApiServices call, then reused by every later call.
     */
    private static Retrofit retrofit = null;

    public static <T> T getApiServices(Class<T> clz) {
        if (retrofit == null) {
            //拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs request and response lines only, without headers or bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    //超时
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            // The base URL ends with '/', as Retrofit requires before it will resolve relative
            // endpoint paths.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        // A new service proxy is made on each call, but they all share this one Retrofit instance
        // and client.
        return retrofit.create(clz);
    }

    public static void upload(CameraPictureUploadVo param, Callback<UploadVo> callback) {
        //文件
        File file = new File(param.getFile());
        // The file is always labelled image/png whatever its real format, and is sent under form
        // field "file" with the file's own name.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);

        // Each text value becomes its own multipart part, keyed by the form field name used in the
        // map.
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        RequestBody member_id = RequestBody.create(MediaType.parse("multipart/form-data"), param.getMember_id());
        RequestBody checkin_point_id = RequestBody.create(MediaType.parse("multipart/form-data"), param.getCheckin_point_id());
        RequestBody token = RequestBody.create(MediaType.parse("multipart/form-data"), param.getToken());
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), param.getType());
        requestBodyMap.put("member_id", member_id);
        requestBodyMap.put("checkin_point_id", checkin_point_id);
        requestBodyMap.put("token", token);
        requestBodyMap.put("type", type);

        // enqueue returns at once; success or failure reaches the caller only through callback.
        NetUtils.getApiServices(ApiService.class).sendData(requestBodyMap, part).enqueue(callback);
    }

    /**
     * 异步请求：param不为空时以JSON方式POST，否则GET
     */
    public static void nonSyncPost(String url, String param, Map header, okhttp3.Callback callback) {
        Request request;
        // A fresh client is built per call, so it shares no connection pool with the Retrofit
        // client.
        OkHttpClient mClient = new OkHttpClient.Builder()
                .addInterceptor(new LogInterceptor())
                //超时
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Only null selects GET; an empty string still produces a POST with an empty JSON body.
        if (param != null) {
            RequestBody body = RequestBody.create(JSON, param);
            if (header != null) {
                // headers() replaces the builder's headers with exactly the entries of the given
                // map.
                request = new Request.Builder().headers(Headers.of(header)).url(url).post(body).build();
            } else {
                request = new Request.Builder().url(url).post(body).build();
            }
        } else {
            if (header != null) {
                request = new Request.Builder().headers(Headers.of(header)).get().url(url).build();
            } else {
                request = new Request.Builder().get().url(url).build();
            }
        }
        // The catch covers only synchronous errors from enqueue; network failures go to
        // callback.onFailure, and a bad url already throws IllegalArgumentException above, outside
        // this try.
        try {
            mClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
    }
}
