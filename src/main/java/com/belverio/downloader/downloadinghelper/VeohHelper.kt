/*
 * Turns a page URL into downloadable MP4 sources by asking the service behind getInterFaceBuilder
 * for a JSON description and reporting through a callback. startParse enqueues the request.
 * onResponse strips the wrapper characters, walks the numbered Video_N keys and maps each MP4
 * entry's format label to a height. The handler gets a DownloadVideoData with one source per
 * height, lowest first, or null on any failure; the last result is also kept in the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VeohHelper(
    private val url: String
) : DownloadHelper() {


    /**
     * Calls handler once: with null when the request fails, the body is empty or cannot be parsed,
     * or holds no MP4 source.
     */
    fun startParse(handler: ((video: DownloadVideoData?) -> Unit)) {
        // The page URL is appended to the query as is; the call is enqueued, so startParse returns
        // before the handler runs.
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
                        // Keys are probed from Video_1_Url up to Video_49_Url and the scan stops
                        // at the first gap, so with only Video_1 and Video_3 present, Video_3 is
                        // never seen.
                        for (i in 1 until 50) {
                            if (json.has("Video_${i}_Url")) {
                                val videoUrl = json.get("Video_${i}_Url").toString()
                                if (videoUrl.contains(".mp4", true)) {
                                    val formatId = json.get("Video_${i}_Format_ID").toString()
                                    // Format labels map to heights ignoring case: Regular gives
                                    // 720, HQ gives 360, and any other label, for example Mobile,
                                    // gives 480.
                                    val height = when {
                                        formatId.equals("Regular", true) -> {
                                            720
                                        }
                                        formatId.equals("HQ", true) -> {
                                            360
                                        }
                                        else -> {
                                            480
                                        }
                                    }
                                    resolutions.add(
                                        VideoResolution(
                                            videoUrl,
                                            height = height
                                        )
                                    )
                                }

                            } else break

                        }
                        // Read after the scan; if either key is missing, JSONObject.get throws and
                        // the catch below reports null even when sources were found.
                        val title = json.get("Video_Title").toString()
                        val image = json.get("Video_Image").toString()
                        if (resolutions.isEmpty())
                            handler.invoke(null)
                        else {
                            // distinctBy keeps the first source met for each height, so of two
                            // Regular entries only the lower-numbered one survives; the list is
                            // then ordered by ascending height.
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
