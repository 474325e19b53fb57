/*
 * Builds the OkHttp and Retrofit stack and holds one shared service for the SDK's mobile API. The
 * top-level aepsApiService is created once, when this file's properties are first used, with a
 * base URL made from the configured domain. createNetworkClient builds the client in httpClient,
 * which sets the timeouts and optional logging, then passes it to retrofitClient, which adds Gson
 * conversion.
 */
package com.lordafen.aepssdk.network

import com.lordafen.aepssdk.app.AepsApplication
import com.lordafen.aepssdk.util.config.SslPinningConfiguration
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The cast throws ClassCastException if the configuration holds another type. The URL ends in "/",
 * which Retrofit's baseUrl requires.
 */
internal val aepsApiService: AepsApiService = createNetworkClient(
    baseUrl = "https://" + (AepsApplication.getInstance().fetchAepsConfiguration()
        .sslPinningConfiguration as SslPinningConfiguration).domain + "/ws/mobile/v5/",
    enableLogging = false,
    sslPinning = true
).create(AepsApiService::class.java)





internal fun createNetworkClient(
    baseUrl: String,
    enableLogging: Boolean = true,
    sslPinning:Boolean=false,
): Retrofit {
    return retrofitClient(baseUrl, httpClient(enableLogging, sslPinning))
}

private fun httpClient(enableLogging: Boolean, sslPinning:Boolean): OkHttpClient {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
    // Each timeout is 300000 ms, which is 300 seconds or 5 minutes, for connect, write and read
    // alike.
    val builder=  OkHttpClient.Builder()
        .connectTimeout(300000, TimeUnit.MILLISECONDS)
        .writeTimeout(300000, TimeUnit.MILLISECONDS)
        .readTimeout(300000, TimeUnit.MILLISECONDS)
    // BODY level logs full request and response bodies. The shared service passes false, so it
    // never logs.
    if (enableLogging) {
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(loggingInterceptor)
    }

    return builder.build()
}

private fun retrofitClient(baseUrl: String, client: OkHttpClient ): Retrofit {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()

}
