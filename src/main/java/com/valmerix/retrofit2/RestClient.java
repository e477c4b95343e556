/*
 * Declares the server's form and multipart endpoints as Retrofit interfaces and hands out
 * implementations built on one shared Retrofit instance. Each getter creates a fresh service from
 * that instance. The instance is rebuilt whenever the base-URL property no longer matches the URL
 * it was built with. Gson parses each answer into a JsonObject, and async callbacks are posted
 * through the main looper's Handler.
 */
package com.valmerix.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's server calls. The server's address is the system property valmerix.base_url, by
 * default this machine's loopback.
 */
public class RestClient {
    /**
     * The cached client, read and replaced only inside the synchronized retrofit().
     */
    private static Retrofit retrofit;

    /**
     * Each method posts its map as URL-encoded form fields to a path relative to the base URL.
     * Retrofit rejects a null key or value in a FieldMap.
     */
    public interface ApiService {
        @FormUrlEncoded
        @POST("getUserSpecificCouponCode")
        Call<JsonObject> getUserSpecificCouponCode(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("userInfo")
        Call<JsonObject> getUserInfo(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("commonCounts")
        Call<JsonObject> getCommonCounts(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("createdCourses")
        Call<JsonObject> getCreatedCourses(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("teacherUploadedData")
        Call<JsonObject> getTeacherUploadedData(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("categoryCourses")
        Call<JsonObject> getCategoryCourses(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("followUnFollow")
        Call<JsonObject> followUnFollow(@FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("buyTogetherPackage")
        Call<JsonObject> getBuyTogetherPackage(@FieldMap Map<String, String> map);
    }

    /**
     * Sends the picture, apiKey and token as three parts of one multipart body, each part built by
     * the caller.
     */
    public interface UploadService {
        @Multipart
        @POST("uploadProfileImage")
        Call<JsonObject> uploadProfileImage(@Part MultipartBody.Part file, @Part MultipartBody.Part apiKey, @Part MultipartBody.Part token);
    }

    public static ApiService getApiService() {
        return retrofit().create(ApiService.class);
    }

    public static UploadService getUploadService() {
        return retrofit().create(UploadService.class);
    }

    /**
     * Callbacks run on the main thread, where the screens handle them.
     */
    private static synchronized Retrofit retrofit() {
        String baseUrl = System.getProperty("valmerix.base_url", "http://127.0.0.1:8080/");
        // Comparing against the current property lets a changed valmerix.base_url take effect on
        // the next call. Retrofit requires the base URL to end in a slash.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
