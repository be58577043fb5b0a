/*
 * Declares a Retrofit POST to api/api.php under a caller-given first path segment, returning the
 * JSON reply.
 */
package com.pridalor.nm.rest;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ServiceApiInterface {
    @POST("/{apiDistro}/api/api.php")
    Call<JsonObject> getMessage(@Path("apiDistro") String apiDistro, @Body RequestBody params);
}
