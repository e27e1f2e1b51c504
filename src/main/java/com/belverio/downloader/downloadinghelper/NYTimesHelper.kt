/*
 * Requests video details for a page URL from the dd.php endpoint of the service given by
 * getInterFaceBuilder and maps the JSON reply to a DownloadVideoData of mp4 resolutions. The
 * Retrofit call is enqueued, so the handler runs later from its callback. It gets null on network
 * failure, an empty body, a parse error or when there is no mp4 entry.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NYTimesHelper (private val url:String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: ((DownloadVideoData?) -> Unit)) {
        val videoCall: Call<ResponseBody> = getInterFaceBuilder().get("dd.php?videourl=" + url)
        videoCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println(t.message)
                handler.invoke(null)
            }
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val responseText: String? = response.body()?.string()
                // With a null or empty body the handler gets null.
                if (responseText != null && responseText.length > 0) {
                    try {
                        // Dropping the first and last characters unwraps the object from its
                        // surrounding pair, for example [{...}] to {...}; a one-character body
                        // throws and reports null.
                        val jsonObjText = responseText.substring(1,responseText.length-1)
                        val json = JSONObject(jsonObjText)
                        val videoResolutionList = mutableListOf<VideoResolution>()
                        var i = 1
                        // Keys Video_1_Url to Video_99_Url are tried in order, stopping at the
                        // first gap.
                        while (i < 100) {
                            if (json.has("Video_${i}_Url")) {
                                val url = json.get("Video_${i}_Url").toString()
                                // The match ignores case, so .MP4 also counts.
                                if (url.contains(".mp4", true)) {
                                    val wDoth = json.get("Video_${i}_WH").toString()
                                    // There is no check for an x: a size such as 720 splits into
                                    // one part, index 1 throws, and the whole reply reports null.
                                    val w = wDoth.split("x")[0].toInt()
                                    val h = wDoth.split("x")[1].toInt()
                                    videoResolutionList.add(VideoResolution(url, w, h, null))
                                }
                                i++
                            } else {
                                break
                            }
                        }
                        // A missing title or image key makes get throw, which ends in null.
                        val videoTitle = json.get("Video_Title").toString()
                        val videoImage = json.get("Video_Image").toString()
                        // With no mp4 entries the handler gets null.
                        video = DownloadVideoData(
                            videoTitle,
                            videoResolutionList.sortedBy { it.height },
                            selectedResolution = 0,
                            thumbUrl = videoImage,
                            extension = ".mp4"
                        )
                        handler.invoke(if (videoResolutionList.isEmpty()) null else video)
                    } catch (e: Exception) {
                        println(e.message)
                        handler.invoke(null)
                    }
                } else handler.invoke(null)
            }
        })
    }
}
