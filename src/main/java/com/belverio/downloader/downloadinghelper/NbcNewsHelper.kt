/*
 * Sends the given url to a backend through the Retrofit call that getInterFaceBuilder() returns,
 * then turns the JSON reply into a DownloadVideoData. The response callback passes the body to a
 * worker thread. That thread reads the numbered Video_N_Url and Video_N_WH entries, follows the
 * first redirect of each url and builds a sorted variant list. The handler then gets the result,
 * or null, on the main thread.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import android.os.Handler
import android.os.Looper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection
import java.net.URL

class NbcNewsHelper(private val url: String) : DownloadHelper() {
    /**
     * Written only on the worker thread, just before it is posted to the handler.
     */
    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        getInterFaceBuilder().get("dd.php?videourl=" + url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>,
            ) {
                val jsonStr = response.body()?.string()
                // The variant links are resolved on one worker thread, as Retrofit delivers this
                // call on the main thread; the result goes back to the main thread.
                val reply = { found: DownloadVideoData? -> Handler(Looper.getMainLooper()).post { handler.invoke(found) } }
                // An empty or missing body skips the thread, and the handler gets null directly on
                // the callback's thread.
                if (jsonStr != null && jsonStr.isNotEmpty()) Thread {
                    try {
                    val jsonObject =
                        JSONObject(jsonStr.substring(1, jsonStr.length - 1))
                        val urlResolutionPairs = mutableListOf<VideoResolution>()
                        var index = 1
                        // Keys are probed from Video_1 up to Video_49. The loop stops at the first
                        // missing key or at a url whose text is "null", so a gap ends the list.
                        while (index < 50) {
                            if (jsonObject.has("Video_" + index + "_Url")) {
                                var videoUrl = jsonObject.get("Video_" + index + "_Url").toString()
                                if (videoUrl == "null") {
                                    break
                                }
                                // "1280x720" gives 1280 and 720. Text with no "x" or a non-number
                                // throws, and the whole parse replies null.
                                val (width, height) = jsonObject.get("Video_" + index + "_WH").toString()
                                    .split("x")
                                // resolve the redirect to get the direct video link
                                val conn = URL(videoUrl).openConnection() as HttpURLConnection
                                // With redirects off, the Location header of the first
                                // response carries the direct link; without one the link stays.
                                conn.instanceFollowRedirects = false
                                // Each variant costs one blocking request, made in index order.
                                conn.connect()
                                videoUrl = conn.getHeaderField("Location") ?: videoUrl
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
                        // Title and image are read before this check, so a missing Video_Title or
                        // Video_Image fails the parse even when variants were found.
                        if (urlResolutionPairs.isEmpty()) {
                            reply(null)
                        } else {
                            video = DownloadVideoData(
                                title,
                                urlResolutionPairs.distinctBy {
                                    // distinctBy keeps the first variant seen for each height,
                                    // then sorting puts the heights in ascending order, e.g. 720,
                                    // 360, 720 gives 360, 720.
                                    it.height
                                }.sortedBy { it.height },
                                0,
                                imageLink,
                                ".mp4"
                            )
                            reply(video)
                        }
                    } catch (ignored: Exception) {
                        // Any exception, whether from the JSON, the split or the connection, ends
                        // in a null reply on the main thread.
                        println(ignored.message)
                        reply(null)
                    }
                }.start() else handler.invoke(null)
            }

            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable,
            ) {
                // A transport failure calls the handler with null on the callback's thread, before
                // the message is printed.
                handler.invoke(null)
                println("ON Fail" + t.message)
            }
        })
    }
}
