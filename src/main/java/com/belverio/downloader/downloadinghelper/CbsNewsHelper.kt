/*
 * Asks the extraction endpoint about a CBS News page URL and turns its JSON reply into a
 * DownloadVideoData, which goes to a callback. startParse queues the request. onResponse strips
 * the wrapper characters and reads the numbered Video_N_Url and Video_N_WH pairs into resolutions,
 * then reads the title and image. A transport error, an empty body or a malformed field each ends
 * with the handler receiving null.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CbsNewsHelper(private val url: String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
            // The page URL is added to the query unencoded. The call runs asynchronously, and the
            // result arrives only through handler.
            getInterFaceBuilder().get("dd.php?videourl=$url")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // the body is wrapped in one extra character at each end
                            val res = response.body()?.string()?.takeIf { it.length > 1 }?.run {
                                this.substring(1,length-1)
                            }
                            // A missing body, or one too short to strip, reports null here, and
                            // the let below is then skipped.
                            if (res == null) handler.invoke(null)
                            res?.let { data ->
                                try {
                                val jsonObject = JSONObject(data)
                                    val resolutionList = mutableListOf<VideoResolution>()

                                    var loop = 1
                                    // Keys are probed from Video_1_Url upward. The scan stops at
                                    // the first missing index or after index 99, so any gap in the
                                    // numbering ends it.
                                    while (loop < 100 && jsonObject.has("Video_${loop}_Url")) {
                                        val videoUrl = "${jsonObject.get("Video_${loop}_Url")}"
                                        // A JSON null is rendered as the text "null", which also
                                        // ends the scan.
                                        if (videoUrl.equals("null")) break
                                        if (videoUrl.contains(".mp4", true)) {
                                            // A WH value such as "1280x720" gives w = 1280 and h =
                                            // 720. A value without "x", or with non-numeric parts,
                                            // throws, and the catch reports null.
                                            val wh = "${jsonObject.get("Video_${loop}_WH")}".split("x")
                                            val w = wh[0].toInt()
                                            val h = wh[1].toInt()
                                            val resolution = VideoResolution(videoUrl, w, h, null)
                                            resolutionList.add(resolution)
                                        }
                                        loop++
                                    }
                                    val title = "${jsonObject.get("Video_Title")}"
                                    val thumbUrl = "${jsonObject.get("Video_Image")}"
                                    // Sorted with the lowest height first. An empty list, when no
                                    // entry matched, reports null.
                                    video = DownloadVideoData(title,resolutionList.sortedBy { it.height },0,thumbUrl,".mp4")
                                    handler.invoke(if (resolutionList.isEmpty()) null else video)
                                } catch (e: Exception) {
                                    handler.invoke(null)
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            handler.invoke(null)
                        }
                    })

    }
}
