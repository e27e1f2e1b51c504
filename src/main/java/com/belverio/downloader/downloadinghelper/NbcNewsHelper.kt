package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection
import java.net.URL

/**
 * Turns a page url into downloadable MP4 variants through the "dd.php" endpoint. The handler gets
 * null when no variant is found or parsing throws.
 */
class NbcNewsHelper(private val url: String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        getInterFaceBuilder().get("dd.php?videourl=" + url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                val jsonStr = response.body()?.string()
                if (jsonStr != null && jsonStr.isNotEmpty()) {
                    // The first and last characters of the body are dropped before parsing, so the
                    // object must sit between exactly one leading and one trailing character.
                    val jsonObject =
                        JSONObject(jsonStr.substring(1, jsonStr.length - 1))
                    try {
                        val urlResolutionPairs = mutableListOf<VideoResolution>()
                        var index = 1
                        // Variants are numbered from 1 and read until the first missing index, a
                        // "null" url, or index 50. A gap in the numbering ends the scan.
                        while (index < 50) {
                            if (jsonObject.has("Video_" + index + "_Url")) {
                                var videoUrl = jsonObject.get("Video_" + index + "_Url").toString()
                                if (videoUrl == "null") {
                                    break
                                }
                                // The value must read "WIDTHxHEIGHT", e.g. "1280x720". Fewer parts
                                // or non-numeric parts throw, and the catch turns that into a null
                                // result.
                                val (width, height) = jsonObject.get("Video_" + index + "_WH").toString()
                                    .split("x")
                                // resolve the redirect to get the direct video link
                                val thread = Thread {
                                    val conn = URL(videoUrl).openConnection() as HttpURLConnection
                                    // With redirects off, the Location header of the first
                                    // response carries the direct link.
                                    conn.instanceFollowRedirects = false
                                    conn.connect()
                                    videoUrl = conn.getHeaderField("Location").toString()
                                }
                                thread.start()
                                // Retrofit delivers onResponse on the Android main thread, where a
                                // direct connection throws NetworkOnMainThreadException. join
                                // waits so videoUrl holds the resolved link before it is stored.
                                thread.join()
                                urlResolutionPairs.add(
                                    VideoResolution(videoUrl, width.toInt(), height.toInt(), null)
                                )
                                index++
                                continue
                            }
                            break
                        }
                        val title = jsonObject.get("Video_Title").toString()
                        val imageLink = jsonObject.get("Video_Image").toString()
                        if (urlResolutionPairs.isEmpty()) {
                            handler.invoke(null)
                        } else {
                            video = DownloadVideoData(
                                title,
                                urlResolutionPairs.distinctBy {
                                    it.height
                                }.sortedBy { it.height },
                                0,
                                imageLink,
                                ".mp4"
                            )
                            handler.invoke(video)
                        }
                    } catch (ignored: Exception) {
                        println(ignored.message)
                        handler.invoke(null)
                    }
                }
            }

            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable,
            ) {
                // Only transport failures land here. HTTP error statuses go through onResponse.
                handler.invoke(null)
                println("ON Fail" + t.message)
            }
        })
    }
}
