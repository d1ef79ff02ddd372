/*
 * Declares three Retrofit overloads that all POST to the same check-in point upload endpoint. They
 * differ only in how the request is packed: separate named parts, a whole body built by the
 * caller, or a map of part names with a file part.
 */
package com.iflytek.smartcity.http;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * @Description http接口
 */
public interface ApiService {

    /**
     * Each RequestBody is sent as a part named by its annotation. The file part is a prebuilt
     * MultipartBody.Part that carries its own name and file name.
     */
    @Multipart
    @POST("https://upload.example:8123/park/api/CheckinPoint/upload")
    Call<UploadVo> sendData(@Part("member_id") RequestBody member_id,
                            @Part("checkin_point_id") RequestBody checkin_point_id,
                            @Part("token") RequestBody token,
                            @Part("type") RequestBody type,
                            @Part MultipartBody.Part file);

    @POST("https://upload.example:8123/park/api/CheckinPoint/upload")
    Call<UploadVo> sendData(@Body RequestBody body);

    @Multipart
    @POST("https://upload.example:8123/park/api/CheckinPoint/upload")
    Call<UploadVo> sendData(@PartMap Map<String, RequestBody> map,
                            @Part MultipartBody.Part file);
}
