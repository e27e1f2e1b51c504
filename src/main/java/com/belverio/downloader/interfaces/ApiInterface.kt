/*
 * Retrofit service that sends a GET to any full URL and returns the raw body.
 */
package com.belverio.downloader.interfaces

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiInterface {

    @GET
    operator fun get(@Url url: String): Call<ResponseBody>

}
