package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.interfaces.ApiInterface
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class DownloadHelper {

    /**
     * Builds a new Retrofit instance and HTTP client on every call.
     */
    protected fun getInterFaceBuilder(): ApiInterface {
        val builder = Retrofit.Builder()
        // Relative paths such as "dd.php?..." resolve under this base. It has to end in "/", or
        // the last segment is dropped. The system property "downloader.extraction.url" points it
        // elsewhere, e.g. at the stand-in in stubs/extraction.
        builder.baseUrl(System.getProperty("downloader.extraction.url", "https://www.online-downloader.com/DL/"))
        builder.client(getHttpClient())
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.build().create(ApiInterface::class.java)
    }

    private fun getHttpClient(): OkHttpClient {
        val logger = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies.
        logger.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder()
        client.addInterceptor(logger)
        // Connect, read and write each wait up to 3 minutes.
        client.connectTimeout(3, TimeUnit.MINUTES)
        client.readTimeout(3, TimeUnit.MINUTES)
        client.writeTimeout(3, TimeUnit.MINUTES)
        return client.build()
    }
}
