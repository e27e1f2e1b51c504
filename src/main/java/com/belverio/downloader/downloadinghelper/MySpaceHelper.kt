/*
 * Fetches video details for a page URL from the dd.php endpoint of the service from
 * getInterFaceBuilder, and turns the JSON reply into a DownloadVideoData with one entry per mp4
 * resolution. startParse only enqueues the Retrofit call, so the handler runs later from the
 * callback. It gets either the video or null after a network failure, an empty or unusable body,
 * or a parse error.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MySpaceHelper (private val url:String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: ((DownloadVideoData?) -> Unit)) {
        val videoCall: Call<ResponseBody> = getInterFaceBuilder().get("dd.php?videourl=" + url)
        videoCall.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                println(t.message)
                handler.invoke(null)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // string() consumes the body, so the text is read once here and reused below.
                val responseText: String? = response.body()?.string()
                // With a null or empty body the handler gets null.
                if (responseText != null && responseText.length > 0) {
                    try {
                        // The first and last characters are dropped, so a reply such as [{...}]
                        // becomes the object {...}; a one-character body makes substring throw,
                        // and the catch turns that into null.
                        val jsonObjText = responseText.substring(1,responseText.length-1)
                        val json = JSONObject(jsonObjText)
                        val videoResolutionList = mutableListOf<VideoResolution>()
                        var i = 1
                        // Keys are tried from Video_1_Url upward and the scan stops at the first
                        // missing index, so Video_1 and Video_3 without Video_2 yield only
                        // Video_1; at most 49 entries are read.
                        while(i<50){
                            if(json.has("Video_${i}_Url")){
                                val url = json.get("Video_${i}_Url").toString()
                                if(url.contains(".mp4", true)){
                                    val wDoth = json.get("Video_${i}_WH").toString()
                                    // Entries whose size has no x are skipped, but parts that are
                                    // not integers throw, and the whole reply then reports null.
                                    if(wDoth.contains("x")){
                                        val w = wDoth.split("x")[0].toInt()
                                        val h = wDoth.split("x")[1].toInt()
                                        videoResolutionList.add(VideoResolution(url,w,h,null))
                                    }
                                }
                                i++
                            }else{
                                break
                            }
                        }
                        val videoTitle = json.get("Video_Title").toString()
                        val videoImage = json.get("Video_Image").toString()
                        if(videoResolutionList.isEmpty()){
                            handler.invoke(null)
                        }else{
                            video = DownloadVideoData(
                                videoTitle,
                                videoResolutionList.distinctBy { it.height }.sortedBy { it.height},
                                selectedResolution = 0,
                                thumbUrl = videoImage,
                                extension = ".mp4"
                            )
                            handler.invoke(video)
                        }
                    }catch (e:Exception){
                        println(e.message)
                        handler.invoke(null)
                    }
                } else handler.invoke(null)
            }
        })
    }
}
