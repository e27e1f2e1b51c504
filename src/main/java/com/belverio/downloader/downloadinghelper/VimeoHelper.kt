/*
 * Turns a page URL into downloadable MP4 sources through a dd.php query on the service behind
 * getInterFaceBuilder. startParse enqueues the call. onResponse unwraps the JSON, collects each
 * MP4 entry from the numbered Video_N keys, and reports a DownloadVideoData with one source per
 * height in ascending order, or null on any failure. Width and height come from each entry's WH
 * value, and the last result is kept in the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VimeoHelper(
    private val url: String
) : DownloadHelper() {


    /**
     * Calls handler once: with null when the request fails, the body is empty or cannot be parsed,
     * or holds no MP4 source.
     */
    fun startParse(handler: ((video: DownloadVideoData?) -> Unit)) {
        getInterFaceBuilder().get("dd.php?videourl=$url").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println(t.message)
                handler.invoke(null)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val respData = response.body()?.string()
                if (respData != null && respData.isNotEmpty()) {

                    try {
                        // the JSON object is wrapped in one extra character on each side
                        val json = JSONObject(respData.substring(1, respData.length - 1))
                        val resolutions = ArrayList<VideoResolution>()
                        // Indices 1 to 49 are tried and the loop ends at the first missing
                        // Video_N_Url, so entries after a gap are never read.
                        for (i in 1 until 50) {
                            if (json.has("Video_${i}_Url")) {
                                val videoUrl = json.get("Video_${i}_Url").toString()
                                if (videoUrl.contains(".mp4", true)) {
                                    // "WIDTHxHEIGHT"
                                    val wid = json.get("Video_${i}_WH").toString().split("x")
                                    resolutions.add(
                                        VideoResolution(
                                            videoUrl,
                                            wid[0].toInt(),
                                            wid[1].toInt()
                                        )
                                    )


                                }

                            } else break

                        }
                        // Title and image are required; if either key is absent, the exception
                        // path reports null.
                        val title = json.get("Video_Title").toString()
                        val image = json.get("Video_Image").toString()
                        if (resolutions.isEmpty())
                            handler.invoke(null)
                        else {
                            // Entries sharing a height collapse to the first one met, so of two
                            // 720 sources with different widths the earlier is kept; the rest are
                            // ordered lowest height first.
                            resolutions.distinctBy {
                                it.height
                            }.sortedBy {
                                it.height
                            }.apply {
                                video = DownloadVideoData(
                                    videoTitle = title,
                                    videoResolution = this,
                                    thumbUrl = image,
                                    extension = ".mp4"
                                )
                            }
                            handler.invoke(video)
                        }

                    } catch (ex: Exception) {
                        println(ex.message)
                        handler.invoke(null)
                    }


                } else handler.invoke(null)
            }

        })
    }


    private var video: DownloadVideoData? = null
}
