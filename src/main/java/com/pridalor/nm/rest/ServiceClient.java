package com.pridalor.nm.rest;

import android.os.Handler;
import android.os.Looper;

import com.pridalor.nm.helper.Branding;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ServiceApiInterface. The base URL is the server host only
 * (Branding.hostStr); the path /{apiDistro}/api/api.php comes from the interface. The client is
 * rebuilt when the host changes, e.g. after a server choice on the activation screen. Replies are
 * delivered on the main looper, where the callers touch their views.
 */
public class ServiceClient {

    private static Retrofit retrofit = null;
    private static String retrofitHost = null;

    public static synchronized Retrofit getClient() {
        String host = Branding.hostStr;
        if (retrofit == null || retrofitHost == null || !retrofitHost.equals(host)) {
            // Retrofit needs a base URL that ends with "/".
            String baseUrl = host.endsWith("/") ? host : host + "/";
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofitHost = host;
        }
        return retrofit;
    }
}
