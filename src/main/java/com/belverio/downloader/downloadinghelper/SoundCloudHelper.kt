/*
 * Asks the dd.php endpoint for a download link to the given url, using the interface from
 * getInterFaceBuilder. It turns the JSON reply into a DownloadVideoData holding one .mp3 link, and
 * hands it to handler. A network failure, an empty body, unparsable JSON, a missing key or a
 * "null" link each give handler null instead.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SoundCloudHelper(private val url: String) :
    DownloadHelper() {
    fun startParse(handler: (DownloadVideoData?)->Unit) {
        getInterFaceBuilder().get("dd.php?videourl=$url").enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handler.invoke(null)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A response without a body, such as an error status, gives null here and takes
                // the null branch.
                val genericStr = response.body()?.string()
                if (genericStr != null && genericStr.isNotEmpty()) {
                    // A one-character reply makes substring(1, 0) throw, which also ends in the
                    // catch.
                    try {
                    // the JSON object is wrapped in one extra character on each side
                    val jObject = JSONObject(genericStr.substring(1, genericStr.length - 1))
                    // get throws if the key is absent, and the catch then reports null.
                    val soundUrl = jObject.get("Video_DownloadURL").toString()
                    // A JSON null stringifies to "null", so it counts as no link.
                    if (soundUrl == "null") {
                        handler.invoke(null)
                        return
                    }
                    // Only the link is known, so the single VideoResolution leaves its other
                    // fields null, and index 0 selects it.
                    handler.invoke(
                        DownloadVideoData(
                            videoTitle = jObject.get
                                ("Video_Title").toString(),
                            videoResolution = listOf(
                                VideoResolution(
                                    soundUrl,
                                    null,
                                    null,
                                    null
                                )
                            ),
                            selectedResolution = 0,
                            thumbUrl = jObject.get
                                ("Video_Image").toString(),
                            extension = ".mp3"
                        )
                    )
                    } catch (e: Exception) {
                        handler.invoke(null)
                    }
                } else {
                    handler.invoke(null)
                }
            }

        })
    }
}
