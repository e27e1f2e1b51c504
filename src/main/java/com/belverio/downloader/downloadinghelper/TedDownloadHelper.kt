/*
 * Looks up a video by sending the page URL to a backend "dd.php" endpoint through the Retrofit
 * interface from DownloadHelper, then reads the reply as JSON. Numbered "Video_N_Url" and
 * "Video_N_WH" keys become VideoResolution entries, which are wrapped in a DownloadVideoData and
 * passed to the caller's handler. The request is enqueued, so startParse returns at once and the
 * result arrives later through the callback. The built result is also kept in the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class TedDownloadHelper
constructor(private val url: String) : DownloadHelper() {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {

        // The callback reports null on a network failure, an empty or unreadable body, a non-"YES"
        // flag or no entries. Otherwise it reports the entries found, sorted by height.
        getInterFaceBuilder().get("dd.php?videourl=${url}").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handler(null)
                println(t.message)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: retrofit2.Response<ResponseBody>
            ) {
                // string() reads the whole body into memory, and a body can be read only once.
                var value = response.body()?.string()

                if (value != null && value.isNotEmpty()) {
                    try {
                    // Drops the first and last character before parsing, so only the inner text
                    // reaches JSONObject. A body of one character gives substring(1, 0), which
                    // throws and is caught below as null.
                    value = value.substring(1, value.length - 1)
                    val json = JSONObject(value) // Convert text to object

                    // get throws when the key is absent, and the catch below turns that into null.
                    val hasVideo = json.get("Video_YESORNO").toString()
                    if (hasVideo != "YES") {
                        handler(null)
                        return
                    } else {
                            val list =  ArrayList<VideoResolution>()

                            // Scans from Video_1 upward and stops at the first missing index or
                            // the first URL that does not end in "?dnt". For example, if Video_3
                            // is absent, then Video_4 and later entries are never read.
                            for (index in 1..99) {
                                if (json.has("Video_${index}_Url")) {
                                    val videoUrl = json.get("Video_${index}_Url").toString()
                                    if (videoUrl.endsWith("?dnt")) {
                                        val wh = json.get("Video_${index}_WH").toString()
                                        // A value such as "640x360" gives w = 640 and h = 360. A
                                        // value without "x" or with non-numbers throws, and the
                                        // whole result becomes null.
                                        val whParts = wh.split("x")
                                        val w = whParts[0].toInt()
                                        val h = whParts[1].toInt()
                                        list.add(VideoResolution(videoUrl, w, h, null))
                                    }else{
                                        break
                                    }
                                }else{
                                    break
                                }
                            }

                            // A missing title or image throws and reports null even when entries
                            // were found; an empty entry list reports null too.
                            val videoTitle = json.get("Video_Title").toString()
                            val videoImage = json.get("Video_Image").toString()
                            // The list is sorted by height only, and entries with equal heights
                            // are all kept.
                            video = DownloadVideoData(
                                videoTitle,
                                list.sortedBy { it.height },
                                0,
                                videoImage,
                                ".mp4"
                            )
                            handler(if (list.isEmpty()) null else video)
                    }
                    } catch (ex: Exception) {
                        handler(null)
                    }
                } else handler(null)

            }
        })

    }

}
