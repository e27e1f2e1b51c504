/*
 * Asks a remote endpoint about a page URL and turns its JSON reply into a DownloadVideoData, with
 * one entry per file whose name ends in a height followed by p. startParse only queues the
 * request, and the handler runs later from Retrofit's callback. It gets the result, or null when
 * the call fails, the body is empty, parsing throws or no usable link is found.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FlickrHelper(private val url:String):DownloadHelper() {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        getInterFaceBuilder()
            .get("dd.php?videourl=$url")
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    handler(null)
                    println(t.message)
                }
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    val result = response.body()?.string()
                    if(result?.isNotEmpty() == true) {
                        try {
                        // The body's first and last characters are dropped before JSON parsing. A
                        // one-character body makes substring throw, which lands in the catch and
                        // reports null.
                        val request = result.substring(1, result.length - 1)
                        val jsonData = JSONObject(request)
                            var videoLinks = mutableListOf<VideoResolution>()
                            var i = 1
                            // Reads Video_1_Url, Video_2_Url and so on up to Video_49_Url, and
                            // stops at the first missing index.
                            while (i < 50 && jsonData.has("Video_${i}_Url")) {
                                val videoLink = jsonData["Video_${i}_Url"].toString()
                                val start = videoLink.lastIndexOf("/") + 1
                                val end = videoLink.lastIndexOf(".")
                                // The height comes from the file name between the last slash and
                                // the last dot. For .../720p.mp4 this is 720p, which gives 720.
                                // Names without a trailing p are skipped, and a non-numeric
                                // remainder makes toInt throw, which fails the whole parse.
                                var quality = videoLink.substring(start, end)
                                if (quality.endsWith("p", true)) {
                                    quality = quality.substring(0, quality.length - 1)
                                    val res = quality.toInt()
                                    videoLinks.add(VideoResolution(videoLink, null, res, null))
                                }
                                i++
                            }
                            val title = jsonData["Video_Title"].toString()
                            val thumbnail = jsonData["Video_Image"]?.toString() ?: videoLinks.firstOrNull()?.let { it.videoLink!! }
                            // Sorted ascending by height, so the lowest resolution comes first.
                            videoLinks.sortBy { it.height }
                            video = DownloadVideoData(title, videoLinks, 0, thumbnail, ".mp4")
                            // A result without links reports null.
                            handler(if (videoLinks.isEmpty()) null else video)
                        } catch (e: Exception) {
                            println(e.message)
                            handler(null)
                        }
                    } else handler(null)

                }
            })
    }
}
