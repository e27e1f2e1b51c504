/*
 * Asks the same "dd.php" backend endpoint about the page URL and parses the reply, with the first
 * and last character stripped, as JSON. It collects the numbered entries whose URL contains ".mp4"
 * into VideoResolution objects and gives the handler a DownloadVideoData, or null. The call is
 * enqueued, so the handler runs later from the Retrofit callback. The result is also stored in the
 * video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class TwitterHelper
constructor(private val url: String) : DownloadHelper() {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {

        getInterFaceBuilder().get("dd.php?videourl=${url}").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println(t.message)
                handler(null)

            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: retrofit2.Response<ResponseBody>
            ) {
                var value = response.body()?.string()

                if (value != null && value.isNotEmpty()) {
                    try {
                        // A one-character body makes substring(1, 0) throw, which is caught below
                        // as null.
                        value = value.substring(1, value.length - 1)
                        val json = JSONObject(value) // Convert text to object


                        val list = ArrayList<VideoResolution>()

                        // Reads up to Video_49 and stops at the first missing index. Entries whose
                        // URL lacks ".mp4" are skipped without stopping the scan.
                        for (index in 1..49) {
                            if (json.has("Video_${index}_Url")) {
                                val videoUrl = json.get("Video_${index}_Url").toString()
                                if (videoUrl.contains(".mp4",true)) {
                                    val wh = json.get("Video_${index}_WH").toString()
                                    // "1280x720" gives w = 1280 and h = 720. A malformed value
                                    // throws, and the whole result is null.
                                    val whParts = wh.split("x")
                                    val w = whParts[0].toInt()
                                    val h = whParts[1].toInt()
                                    list.add(
                                        VideoResolution(
                                            videoUrl,
                                            w,
                                            h,
                                            null
                                        )
                                    )
                                }
                            } else {
                                break
                            }
                        }

                        // These keys are read before the empty check, so a missing title or image
                        // reports null even when entries were found.
                        val videoTitle = json.get("Video_Title").toString()
                        val videoImage = json.get("Video_Image").toString()

                        if (list.isEmpty()) {
                            handler(null)
                        } else {
                            // distinctBy keeps the first entry for each height in index order. For
                            // example, if Video_1 and Video_3 are both 720 high, only Video_1
                            // stays. The remaining entries are then sorted by height.
                            video = DownloadVideoData(
                                videoTitle,
                                list
                                    .distinctBy { it.height }
                                    .sortedBy { it.height },
                                0,
                                videoImage,
                                ".mp4"
                            )
                            handler(video)
                        }
                    } catch (ex: Exception) {
                        println(ex.message)
                        handler(null)
                    }
                } else handler(null)

            }
        })

    }

}
