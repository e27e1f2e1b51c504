/*
 * Asks the dd.php service, through DownloadHelper's Retrofit interface, for the variants of a page
 * URL and hands the caller a DownloadVideoData or null. The body loses its wrapping characters.
 * Then numbered Video_N_Url and Video_N_Format_ID keys are read in order, with the format id alone
 * supplying each variant's height and no width. isInteger decides which format ids count. A failed
 * request, an empty body, bad JSON or a missing key all end in null.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

class LiveLeakHelper(private val url:String?):DownloadHelper() {
    private var video: DownloadVideoData? = null
    fun startParse(handler: (video: DownloadVideoData?) -> Unit){

        // url is nullable, and Kotlin string concatenation turns null into the text "null" in the
        // query.
        val call=getInterFaceBuilder().get("dd.php?videourl="+url)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handler.invoke(null)
                println("ON Fail"+t.message)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val jsonString= response.body()?.string()
                // An empty body gives the handler null, and so does a body that does not parse.
                if(jsonString!=null && jsonString.isNotEmpty()){
                    try{
                    // drop the first and last character wrapping the JSON payload
                    val json = jsonString.substring(1, jsonString.length - 1)
                    val res = JSONObject(json)


                        val fullList = ArrayList<VideoResolution>()
                        // The scan stops at the first missing or "null" URL and reads at most 49
                        // indices; a rejected format id skips its entry without stopping the scan.
                        for (idx in 1..49){
                            if (res.has("Video_${idx}_Url")) {
                                val downloadUrl=res.get("Video_${idx}_Url").toString()
                                if (downloadUrl!="null") {
                                    val formatId = res.get("Video_${idx}_Format_ID").toString()
                                    // Ids not starting with three digits are skipped.
                                    if (isInteger(formatId.take(3))){
                                        // The leading digits give the height, so "720p", "720" and
                                        // "720p60" all give 720.
                                        fullList.add(VideoResolution(downloadUrl, null, formatId.takeWhile { it.isDigit() }.toInt(), null))
                                    }
                                }
                                else break
                            }
                            else break

                        }
                        // A missing Video_Title or Video_Image key throws into the catch and
                        // yields null.
                        val title = res.get("Video_Title").toString()
                        val image= res.get("Video_Image").toString()
                        video = DownloadVideoData(
                            title,
                            fullList.sortedBy { it.height },
                            0,
                            image,
                            ".mp4"
                        )

                        // The field is set even when no variant qualified, but in that case the
                        // handler gets null.
                        handler.invoke(if (fullList.isEmpty()) null else video)
                    }catch (e:Exception){
                        println(e.message)

                        handler.invoke(null)
                    }
                } else handler.invoke(null)
            }
        })
    }
    /**
     * Returns true only when the whole string parses as an Int, so "720" passes and "hls" fails; a
     * short string such as "64" also passes.
     */
    private fun isInteger(formatId: String): Boolean {
        return try {
            formatId.toInt()
            true
        } catch (e: Exception) {
            false
        }
    }


}
