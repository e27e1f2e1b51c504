/*
 * Requests video metadata for a page URL from the dd.php endpoint and collects its MP4 links into
 * a DownloadVideoData. The work runs in Retrofit's enqueue callback. The handler receives either
 * the filled result or null for a failed call, an empty body, unreadable JSON or no MP4 link.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GodTubeHelper(private val url: String):DownloadHelper() {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        getInterFaceBuilder()
            .get("dd.php?videourl=$url")
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    handler(null)
                }
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    val result = response.body()?.string()
                    if(result?.isNotEmpty() == true) {
                        try {
                        val request = result.substring(1, result.length - 1)
                        val jsonData = JSONObject(request)
                            var videoLinks = mutableListOf<VideoResolution>()
                            var i = 1
                            // Only Video_1_Url through Video_9_Url are checked, stopping early at
                            // the first gap.
                            while (i < 10 && jsonData.has("Video_${i}_Url")) {
                                val videoLink = jsonData["Video_${i}_Url"].toString()
                                if (videoLink != "null" && videoLink.contains(".mp4")) {
                                    // The reply gives no size, so every link is labelled 720, and
                                    // the stable sort below keeps the original order.
                                    videoLinks.add(VideoResolution(videoLink, null, 720, null))
                                }
                                i++
                            }
                            // Title and image are read before the empty check, so a reply missing
                            // either key throws and reports null even when links exist.
                            val title = jsonData["Video_Title"].toString()
                            val thumbnail = jsonData["Video_Image"].toString()
                            if(videoLinks.isEmpty().not()) {
                                videoLinks.sortBy { it.height }
                                video = DownloadVideoData(title, videoLinks, 0, thumbnail, ".mp4")
                                handler(video)
                            }else{
                                handler(null)
                            }
                        } catch (e: Exception) {
                            handler(null)
                        }
                    } else handler(null)

                }
            })
    }
}
