/*
 * Requests Facebook video details from the extraction endpoint and gives the handler a
 * DownloadVideoData or null. The JSON reply is walked by Video_N index. Unlike the CBS and CNET
 * helpers, a URL is kept whatever its extension, as long as its WH value contains an "x".
 * Resolutions are sorted by ascending height, and the extension is fixed to ".mp4".
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FacebookVideoHelper(private val url: String) : DownloadHelper() {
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
                                val resolutionList = mutableListOf<VideoResolution>()
                                var loop = 1
                                // Indexes 1 to 99 are probed. The scan stops at the first missing
                                // key or at a URL that is a JSON null.
                                while (loop < 100 && jsonObject.has("Video_${loop}_Url")) {
                                    val videoUrl = "${jsonObject.get("Video_${loop}_Url")}"
                                    if (videoUrl.equals("null")) {
                                        break
                                    }
                                    val wh = "${jsonObject.get("Video_${loop}_WH")}"

                                    // An entry whose WH lacks an "x" is skipped instead of failing
                                    // the whole parse. "1920x1080" gives w = 1920 and h = 1080.
                                    // "x720" splits into an empty first part, which throws on
                                    // toInt and lands in the catch.
                                    if (wh.contains("x")) {
                                        val s = wh.split("x")
                                        val w = s[0].toInt()
                                        val h = s[1].toInt()

                                        val resolution = VideoResolution(videoUrl, w, h, null)
                                        resolutionList.add(resolution)
                                    }

                                    loop++
                                }
                                // If the title or image key is missing, get throws, and the catch
                                // turns that into null.
                                val title = "${jsonObject.get("Video_Title")}"
                                val thumbUrl = "${jsonObject.get("Video_Image")}"
                                // An empty list reports null before video is assigned, so the
                                // field is left unchanged on this path.
                                if(resolutionList.isEmpty()){
                                    handler.invoke(null)
                                    return
                                }
                                video = DownloadVideoData(title,resolutionList.sortedBy { it.height },0,thumbUrl,".mp4")
                                handler.invoke(video)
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
