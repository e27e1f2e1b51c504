/*
 * Fetches metadata for a page URL from the dd.php endpoint and builds a DownloadVideoData from
 * each MP4 link that has a width-by-height pair. The request is queued asynchronously, and the
 * handler is called once from the callback. It receives the result, or null when the call fails,
 * the body is empty, the JSON cannot be read or no link qualifies.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FoxHelper(private val url:String):DownloadHelper() {

    private var video:DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?)->Unit){
        getInterFaceBuilder()
            .get("dd.php?videourl=$url")
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    handler(null)
                }
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    val result = response.body()?.string()
                    if(result?.isNotEmpty() == true){
                        try {
                        // Strips the reply's first and last characters, as the other helpers in
                        // this package do, before JSON parsing.
                        val request = result.substring(1, result.length - 1)
                        val jsonData = JSONObject(request)
                            var videoLinks:MutableList<VideoResolution> = mutableListOf()
                            var i = 1
                            // Scans indices 1 to 99 and ends at the first index with no
                            // Video_i_Url key.
                            while (i < 100 &&  jsonData.has("Video_${i}_Url")) {
                                var videoLink = jsonData["Video_${i}_Url"].toString()
                                // A JSON null reads back as the text null, so such entries are
                                // skipped along with links that are not MP4.
                                if (videoLink != "null" && videoLink.contains(".mp4")) {
                                    val resolution = jsonData["Video_${i}_WH"].toString()
                                    // Video_i_WH is read as WIDTHxHEIGHT, so 1280x720 gives width
                                    // 1280 and height 720. A value without x is skipped, but a
                                    // missing key or a non-numeric part throws and the whole parse
                                    // reports null.
                                    if (resolution.contains("x")) {
                                        resolution.split("x").also {
                                            val width = it[0].toInt()
                                            val height = it[1].toInt()
                                            videoLinks.add(VideoResolution(videoLink, width, height, null))
                                        }
                                    }
                                }
                                i++
                            }
                            val title= jsonData["Video_Title"].toString()
                            val thumbnail= jsonData["Video_Image"].toString()
                            videoLinks.sortBy { it.height }
                            video = DownloadVideoData(title,videoLinks,0,thumbnail,".mp4")
                            // A result without links reports null.
                            handler(if (videoLinks.isEmpty()) null else video)
                        } catch (e: Exception) {
                            handler(null)
                        }
                    } else handler(null)
                }
            })
    }

}
