/*
 * Fetches CNET video details from the extraction endpoint and hands the handler a
 * DownloadVideoData or null. The wrapper characters are removed from the reply body, which is then
 * parsed as JSON. Video_YESORNO must equal "YES" before any Video_N_Url entry is read. Entries are
 * walked by index, and only URLs ending in ".mp4" are kept with their width and height. The title
 * and image complete the result.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CnetHelper(private val url: String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        getInterFaceBuilder().get("dd.php?videourl=$url")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // the body is wrapped in one extra character at each end
                            val res = response.body()?.string()?.takeIf { it.length > 1 }?.run {
                                this.substring(1,length-1)
                            }
                            if (res == null) handler.invoke(null)
                            res?.let { data ->
                                try {
                                val jsonObject = JSONObject(data)
                                // Any other value gives null. A missing key makes get throw, and
                                // the catch also reports null. The return leaves onResponse, so
                                // nothing after this block runs.
                                val isSuccess = "${jsonObject.get("Video_YESORNO")}" == "YES"
                                if (!isSuccess) {
                                    handler.invoke(null)
                                    return
                                }
                                    val resolutionList = mutableListOf<VideoResolution>()

                                    var loop = 1
                                    // Scanning starts at index 1 and stops at the first absent key
                                    // or after index 99.
                                    while (loop < 100 && jsonObject.has("Video_${loop}_Url")) {
                                        val videoUrl = "${jsonObject.get("Video_${loop}_Url")}"
                                        // Unlike the CBS parser, this match is case-sensitive and
                                        // only checks the end of the URL. So "clip.MP4" or
                                        // "clip.mp4?x=1" is skipped, while loop still advances.
                                        if (videoUrl.endsWith(".mp4")) {
                                            val wh = "${jsonObject.get("Video_${loop}_WH")}".split("x")
                                            // For "640x360" this gives w = 640 and h = 360. A
                                            // malformed pair throws into the catch below.
                                            val w = wh[0].toInt()
                                            val h = wh[1].toInt()
                                            val resolution = VideoResolution(videoUrl, w, h, null)
                                            resolutionList.add(resolution)
                                        }
                                        loop++
                                    }
                                    val title = "${jsonObject.get("Video_Title")}"
                                    val thumbUrl = "${jsonObject.get("Video_Image")}"
                                    // The list is ascending by height; an empty one reports null.
                                    // The extension is always ".mp4".
                                    video = DownloadVideoData(title,resolutionList.sortedBy { it.height },0,thumbUrl,".mp4")
                                    handler.invoke(if (resolutionList.isEmpty()) null else video)
                                } catch (e: Exception) {
                                    handler.invoke(null)
                                }
                            }
                        }

                        // Transport failures, including the three-minute timeouts set in
                        // DownloadHelper, also report null.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            handler.invoke(null)
                            println(t.message)
                        }
                    })

    }
}
