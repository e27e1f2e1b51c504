/*
 * Asks a remote service to resolve a page URL and turns the numbered video entries in its JSON
 * reply into a DownloadVideoData holding MP4 links, one per height, sorted from lowest to highest.
 * The call is queued, so startParse returns at once and the callback calls the handler once. The
 * handler gets null on failure, on an empty body, on a parse error, or when no MP4 link passes the
 * filters. Failure and exception messages are also printed to standard output.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CNNHelper(private val url: String) : DownloadHelper() {
    private var video: DownloadVideoData? = null

    fun startParse(handler: (video: DownloadVideoData?) -> Unit) {
        getInterFaceBuilder().get("dd.php?videourl=$url").enqueue(
            object : Callback<ResponseBody?> {
                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    handler(null)
                    println(t.message)
                }

                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    val responseString = response.body()?.string()
                    // An empty or missing body gives the handler null.
                    if (!responseString.isNullOrEmpty()) {
                        try {
                        // Strips the single wrapping character at each end before parsing. A
                        // one-character body makes substring(1, 0) throw, which ends in null.
                        val rawString = responseString.substring(1, responseString.length - 1)
                        val jsonObject = JSONObject(rawString)
                            val videoLinks = arrayListOf<VideoResolution>()
                            // Keys are read in order from Video_1_Url up to Video_119_Url at most.
                            // The first missing index ends the scan, so entries after a gap are
                            // never seen.
                            for (i in 1 until 120) {
                                if (jsonObject.has("Video_${i}_Url")) {
                                    val videoUrl = jsonObject.get("Video_${i}_Url").toString()
                                    // Only URLs ending in .mp4, in any case, are kept. Other
                                    // entries are skipped without ending the scan, and so is an
                                    // entry whose WH text contains no x.
                                    if (videoUrl.endsWith(".mp4", ignoreCase = true)) {
                                        val resolution =
                                            jsonObject.get("Video_${i}_WH").toString()
                                        if (resolution.contains("x", ignoreCase = true)) {
                                            // A WH value of 1280x720 yields width 1280 and height
                                            // 720. A part that is not an integer throws
                                            // NumberFormatException, and the outer catch turns the
                                            // whole reply into null.
                                            val (width, height) = resolution.split("x")
                                                .let { it[0].toInt() to it[1].toInt() }
                                            // Only the first link found for a given height is
                                            // kept, so of two entries at 720 the lower-numbered
                                            // one wins.
                                            if (videoLinks.none { it.height == height }) {
                                                videoLinks.add(
                                                    VideoResolution(
                                                        videoUrl,
                                                        width = width,
                                                        height = height
                                                    )
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    break
                                }
                            }
                            // Title and image are read after the scan, so a missing key throws and
                            // gives null even when links were found.
                            val title = jsonObject.get("Video_Title").toString()
                            val imageUrl = jsonObject.get("Video_Image").toString()
                            if (videoLinks.isNullOrEmpty()) {
                                handler(null)
                            } else {
                                // The video field is set before the handler gets the result, so it
                                // holds the last successful result.
                                video = DownloadVideoData(
                                    videoTitle = title,
                                    selectedResolution = 0,
                                    thumbUrl = imageUrl,
                                    extension = ".mp4",
                                    videoResolution = videoLinks.toList().sortedBy { it.height },
                                )
                                handler(video)
                            }
                        } catch (e: Exception) {
                            println(e.message)
                            handler(null)
                        }

                    } else handler(null)
                }
            }
        )
    }
}
