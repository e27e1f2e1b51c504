/*
 * Asks a remote service, through the interface returned by getInterFaceBuilder, to resolve a page
 * URL, and turns the JSON reply into a DownloadVideoData with a single link. The request is queued
 * with enqueue, so startParse returns at once and the handler is called later from the Retrofit
 * callback. The handler gets null on network failure, on an empty body, on a parse error or when
 * no link is found. A built result is also kept in the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BiliBliHelper(private val url: String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: (video: DownloadVideoData?) -> Unit) {
        // The page URL is placed into the query string as is, without encoding.
        getInterFaceBuilder().get("dd.php?videourl=$url").enqueue(
            object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    handler(null)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val responseString = response.body()?.string()
                    // An empty or absent body gives the handler null.
                    if (!responseString.isNullOrEmpty()) {
                        try {
                        // The first and last characters are dropped, so the JSON object is
                        // expected to be wrapped in one extra character on each side; for example,
                        // [{...}] becomes {...}. A one-character body makes substring(1, 0) throw,
                        // and the catch turns that into null.
                        val rawString = responseString.substring(1, responseString.length - 1)
                        val jsonObject = JSONObject(rawString)
                            val videoLinks = arrayListOf<VideoResolution>()
                            val videoOne = jsonObject.get("Video_1_Url").toString()
                            // For a JSON null, get returns JSONObject.NULL, whose text is "null",
                            // so that text marks an absent link. A missing key throws instead.
                            if (videoOne != "null") {
                                videoLinks.add(VideoResolution(videoOne, height = 720))
                            }

                            // A missing title or image key makes get() throw, and the catch then
                            // reports null, as does an empty link list.
                            video = DownloadVideoData(
                                videoTitle = jsonObject.get("Video_Title").toString(),
                                selectedResolution = 0,
                                thumbUrl = jsonObject.get("Video_Image").toString(),
                                extension = ".mp4",
                                videoResolution = videoLinks.toList().sortedBy { it.height },
                            )
                            // The video field is set even when the list is empty, although the
                            // handler then gets null.
                            handler(if (videoLinks.isEmpty()) null else video)
                        } catch (e: Exception) {
                            handler(null)
                        }

                    } else handler(null)
                }
            }
        )
    }

}
