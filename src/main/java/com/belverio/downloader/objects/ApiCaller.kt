/*
 * Fetches a video's download resolutions, thumbnail and title from Vimeo's player config endpoint,
 * or a thumbnail and title from the Dailymotion video API, and passes them to a caller-supplied
 * handler. Each public call builds a new OkHttp client and Retrofit ApiInterface for its base URL,
 * enqueues an asynchronous GET through ApiInterface.get, and parses the raw body with org.json.
 * The handler is called once per request. On network failure, an empty or missing body, or a parse
 * exception it gets an error message and null data; otherwise it gets a null error and the parsed
 * values.
 */
package com.belverio.downloader.objects

import com.belverio.downloader.interfaces.ApiInterface
import com.belverio.downloader.model.VideoResolution
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiCaller {
    private const val vimeoBaseUrl="https://player.vimeo.com/video/"

    private var dailymotionBaseUrl = "https://api.dailymotion.com/video/"

    /**
     * Query suffix appended directly to the Dailymotion video id, asking the API to return only
     * the 720 thumbnail URL and the title.
     */
    private var fields = "?fields=thumbnail_720_url,title"

    /**
     * A fresh client is built for every request; it logs full request and response bodies and
     * allows three minutes each to connect, read and write.
     */
    private fun getHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(loggingInterceptor)
        clientBuilder.connectTimeout(3, TimeUnit.MINUTES)
        clientBuilder.readTimeout(3, TimeUnit.MINUTES)
        clientBuilder.writeTimeout(3, TimeUnit.MINUTES)

        return clientBuilder.build()
    }

    /**
     * Retrofit requires the base URL to end in '/', which both base URLs do; the relative path
     * passed to get is resolved against it.
     */
    private fun interFaceBuilder(baseUrl: String): ApiInterface {
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(getHttpClient())
            .addConverterFactory(GsonConverterFactory.create())

        return builder.build().create(ApiInterface::class.java)
    }

    fun getVimeoData(
        vimeoId:String,
        handler : (error:String?, resolutions:List<VideoResolution>? , thumbUrl:String?, title: String?) -> Unit
    ){
      interFaceBuilder(vimeoBaseUrl).get("$vimeoId/config").enqueue(object : Callback<ResponseBody?> {
         override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
               handler(t.message,null,null,null)
             }

         override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
              // Retrofit gives a null body for non-2xx responses, so HTTP errors end in the
              // generic message below; string() reads the whole body and closes it.
              val responseString = response.body()?.string()
                if(responseString!=null && responseString.isNotEmpty()){
                  try {
                  // Missing keys or wrong types throw, and the catch reports the error.
                  val jsonObject = JSONObject(responseString)
                  val request = jsonObject.get("request") as JSONObject
                  val files = request.get("files") as JSONObject
                  val progressiveArray = files.getJSONArray("progressive")
                  val list = arrayListOf<VideoResolution>()
                  // An empty progressive array gives an empty range, so the handler still gets a
                  // success, with an empty list.
                  for (index in 0.. (progressiveArray.length()-1)){
                      val progressive_object = progressiveArray.get(index) as JSONObject
                      val width = progressive_object.get("width").toString().toInt()
                      val height = progressive_object.get("height").toString().toInt()
                      val video_url = progressive_object.get("url").toString()
                      // cut the url at its last '?'
                      val setVideoUrl = video_url.substringBeforeLast("?")
                      // Only the first entry seen for each width is kept, so a later entry with
                      // the same width but another height or URL is dropped.
                      val contains = list.any { it.width==width }
                      if(!contains)  list.add(VideoResolution(setVideoUrl, width, height, null))
                  }
                  val video_obj = jsonObject.get("video") as JSONObject
                  val video_thumb_nail = (video_obj.get("thumbs") as JSONObject).get("base") as String
                  val video_title = video_obj.get("title") as String
                  handler(null,list,video_thumb_nail,video_title)
                  } catch (e: Exception) {
                      handler(e.message ?: "Could not get data",null,null,null)
                  }
                }else{
                   handler("Could not get data",null,null,null)
                }
             }

         })
    }



    fun getDailyData(videoId:String, handler: (error:String?, thumnail_url:String?, video_title:String?) -> Unit){
        interFaceBuilder(dailymotionBaseUrl).get("$videoId$fields").enqueue(object : Callback<ResponseBody?>{
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                handler(t.message,null,null)
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                val responseString = response.body()?.string()
                if(responseString!=null && responseString.isNotEmpty()){
                    try {
                    val json = JSONObject(responseString)
                    // Both fields are cast to String; a null or absent value throws and the
                    // catch reports the error.
                    val thumb_Nail = json.get("thumbnail_720_url") as String
                    val title = json.get("title") as String
                    handler(null,thumb_Nail,title)
                    } catch (e: Exception) {
                        handler(e.message ?: "Could not get data",null,null)
                    }
                }else{
                    handler("Could not get data",null,null)
                }
            }
        })
    }


}
