/*
 * Builds Retrofit service instances that return ApiCall, each on a new Retrofit over a copy of
 * AppComponent's OkHttpClient with the API base URL and a Gson converter. createService builds the
 * given interface with no added interceptor; the other builders build AppComponent's service class
 * and put either the app auth interceptor or a TokenInterceptor for a given token first in the
 * interceptor chain.
 */
package com.welvator.common.api;

import com.google.gson.Gson;
import com.welvator.common.AppComponent;
import com.welvator.common.utils.http.TokenInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {

    /**
     * Read from AppComponent when this class is first loaded, so AppComponent must be set up
     * before then.
     */
    public final static Gson gson = AppComponent.getInstance().getGson();

    static public  <S> S createService(final Class<S> service) {
        final String backendUrl = AppComponent.getInstance().getApiUrl();
        // newBuilder copies the base client's settings and shares its connection pool, so
        // interceptors added here leave the base client untouched.
        final OkHttpClient.Builder builder = AppComponent.getInstance().getHttpClient().newBuilder();
        final Retrofit retrofit = buildRetrofit(backendUrl, true, gson, builder.build());
        return retrofit.create(service);
    }

    static public <S> S createServiceDefault(boolean logErrors) {
        return createServiceWithGson(gson, logErrors);
    }

    static public <S> S createServiceWithGson(Gson gson, boolean logErrors) {
        final OkHttpClient.Builder builder = AppComponent.getInstance().getHttpClient().newBuilder();

        // Index 0 makes it the first application interceptor.
        builder.interceptors().add(0, AppComponent.getInstance().getAuthInterceptor());

        final String backendUrl = AppComponent.getInstance().getApiUrl();
        // Unchecked cast: the caller's type argument must match the interface AppComponent
        // returns, or a mismatch shows only where the result is used.
        final Class<S> serviceClass = (Class<S>) AppComponent.getInstance().getServiceClass();

        final Retrofit retrofit = buildRetrofit(backendUrl, logErrors, gson, builder.build());
        return retrofit.create(serviceClass);
    }

    static public <S> S createServiceWithInterceptor(String token) {
        final OkHttpClient.Builder builder = AppComponent.getInstance().getHttpClient().newBuilder();

        builder.interceptors().add(0, new TokenInterceptor(token));

        final String backendUrl = AppComponent.getInstance().getApiUrl();
        final Class<S> serviceClass = (Class<S>) AppComponent.getInstance().getServiceClass();

        final Retrofit retrofit = buildRetrofit(backendUrl, true, gson, builder.build());
        return retrofit.create(serviceClass);
    }

    static public Retrofit buildRetrofit(String backendUrl, boolean logErrors, Gson gson, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(backendUrl)
                .addCallAdapterFactory(new ApiCallAdapterFactory(logErrors))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

}
