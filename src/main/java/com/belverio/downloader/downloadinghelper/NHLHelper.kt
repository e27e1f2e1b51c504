/*
 * Sends a page URL to the dd.php endpoint of the service from getInterFaceBuilder and builds a
 * DownloadVideoData of mp4 variants from the JSON reply. The call is enqueued, so the handler is
 * invoked later from Retrofit's callback. It gets the video, or null on network failure, an empty
 * body, a parse error or when there are no usable entries.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NHLHelper (private val url:String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: ((DownloadVideoData?) -> Unit)) {
        val videoCall: Call<ResponseBody> = getInterFaceBuilder().get("dd.php?videourl=" + url)
        videoCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handler.invoke(null)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val responseText: String? = response.body()?.string()
                // With a null or empty body the handler gets null.
                if (responseText != null && responseText.isNotEmpty()) {
                    try {
                    // A body too short to trim or that does not parse reports null.
                    val jsonObjText = responseText.substring(1,responseText.length-1)
                    val json = JSONObject(jsonObjText)
                        val videoResolutionList = mutableListOf<VideoResolution>()
                        var i = 1
                        // Indexes 1 to 99 are tried in order, and the scan stops at the first
                        // missing Video_i_Url key.
                        while(i<100){
                            if(json.has("Video_${i}_Url")){
                                val url = json.get("Video_${i}_Url").toString()
                                // A JSON null value stringifies as "null", so such entries are
                                // skipped but still advance the index.
                                if(url!="null"){
                                    // Unlike in MySpaceHelper, this .mp4 match is case-sensitive,
                                    // so a URL containing only .MP4 is skipped.
                                    if(url.contains(".mp4")){
                                        var wDoth = json.get("Video_${i}_WH").toString()
                                        // A size like flash_640x360 becomes 640x360, because
                                        // substringAfterLast keeps only the text after the last
                                        // underscore.
                                        if(wDoth.startsWith("flash_")){
                                            wDoth = wDoth.substringAfterLast("_")
                                        }
                                        if(wDoth.contains("x")){
                                            // Parts that are not integers throw, and the catch
                                            // then reports null for the whole reply.
                                            val w = wDoth.split("x")[0].toInt()
                                            val h = wDoth.split("x")[1].toInt()
                                            videoResolutionList.add(VideoResolution(url,w,h,null))
                                        }
                                    }
                                }
                                i++
                            }else{
                                break
                            }
                        }
                        // A missing Video_Title or Video_Image key makes get throw, so the handler
                        // gets null.
                        val videoTitle = json.get("Video_Title").toString()
                        val videoImage = json.get("Video_Image").toString()
                        // With no usable resolutions the handler gets null.
                        video = DownloadVideoData(
                            videoTitle,
                            videoResolutionList.sortedBy { it.height},
                            selectedResolution = 0,
                            thumbUrl = videoImage,
                            extension = ".mp4"
                        )
                        // The video field is assigned even when the list is empty. Entries of
                        // equal height are all kept, not merged, and the ascending sort puts the
                        // smallest height at selectedResolution 0.
                        handler.invoke(if (videoResolutionList.isEmpty()) null else video)
                    }catch (_:Exception){
                        handler.invoke(null)
                    }
                } else handler.invoke(null)
            }
        })
    }
}
