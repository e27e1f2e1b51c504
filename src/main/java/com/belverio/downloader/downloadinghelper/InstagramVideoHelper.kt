/*
 * Turns a page URL into downloadable media data and hands it to a caller-supplied handler, with
 * null meaning nothing usable. startParse asks the dd.php service, through DownloadHelper's
 * Retrofit interface, for numbered video entries. It builds a height-sorted list of ".mp4"
 * resolutions from them. getImage skips that service: it fetches the page itself with Jsoup and
 * builds a single ".jpg" entry from its og:image and og:title meta tags. The two methods share
 * only the constructor's url, and only startParse writes the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution

import java.net.URLDecoder

import okhttp3.ResponseBody

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InstagramVideoHelper(private val url: String) : DownloadHelper() {

    /**
     * Set only when startParse succeeds; getImage leaves it alone.
     */
    private var video: DownloadVideoData? = null

    fun startParse(handler: (video: DownloadVideoData?) -> Unit) {

        // The call is queued asynchronously, so startParse returns at once and the handler runs
        // later from one of the two callbacks.
        val call = getInterFaceBuilder().get("dd.php?videourl=" + url)
        call.enqueue(object : Callback<ResponseBody> {
            // A transport failure reaches the handler as null, with the Throwable dropped.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handler.invoke(null)
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                val jsonString = response.body()?.string()
                // An empty or missing body gives the handler null.
                if (jsonString != null && jsonString.isNotEmpty()) {
                    try {
                    // drop the first and last character wrapping the JSON payload
                    val json = jsonString.substring(1, jsonString.length - 1)
                    // Malformed JSON throws here, and the catch reports null.
                    val res = JSONObject(json)


                        val fullList = ArrayList<VideoResolution>()
                        // Indices are read in order, and the scan stops at the first index with no
                        // URL key or with the text "null" as its URL, so a gap ends the list even
                        // if later indices exist.
                        for (idx in 1..99) {

                            if (res.has("Video_${idx}_Url")) {
                                val downloadUrl = res.get("Video_${idx}_Url").toString()
                                if (downloadUrl != "null") {
                                    val wh = res.get("Video_${idx}_WH").toString()
                                    // A size without an "x" skips only this entry; "640x360" gives
                                    // width 640 and height 360, while a non-numeric part throws
                                    // and turns the whole result into null.
                                    if (wh.contains("x")) {
                                        val resolution = wh.split("x")
                                        val width = resolution[0].toInt()
                                        val height = resolution[1].toInt()
                                        fullList.add(VideoResolution(downloadUrl, width, height, null))
                                    }
                                } else break
                            } else break

                        }
                        // A file name "clip.mp4" becomes the title "clip"; a name with no dot
                        // stays whole, and a missing Video_FileName or Video_Image key throws into
                        // the catch.
                        val title = res.get("Video_FileName").toString().substringBeforeLast(".")
                        val image = res.get("Video_Image").toString()

                        if (fullList.isNullOrEmpty()) {
                            handler.invoke(null)
                        } else {
                            // Sorting by ascending height puts the smallest variant first.
                            video = DownloadVideoData(
                                title,
                                fullList.sortedBy { it.height },
                                0,
                                image,
                                ".mp4"
                            )

                            handler.invoke(video)
                        }

                    } catch (e: Exception) {
                        handler.invoke(null)
                    }


                } else handler.invoke(null)
            }
        })


    }

    fun getImage(handler: (downloadVideoData: DownloadVideoData?) -> Unit) {
        // The work runs on a new thread, so the handler is called on that thread rather than the
        // caller's.
        Thread(Runnable { try {
            val doc: Document = Jsoup.connect(url).get()
            val imgElements = doc.getElementsByTag("meta")
            val list = imgElements.filter { it.attributes()["property"] == "og:image" }
            val titleElements = doc.getElementsByTag("meta")
            val titleList = titleElements.filter { it.attributes()["property"] == "og:title" }
            // Throws if the page has no og:image or og:title meta tag; the catch below then
            // reports null, as it does for a page that cannot be fetched.
            val imageUrl = list[0].attr("content")

            val title: String = titleList[0].attr("content")
            // An empty title or the literal text "null" falls back to a name such as "Instagram_"
            // followed by the current time in milliseconds.
            val videoName = if (title.isEmpty() || title == "null") {
                "Instagram_${System.currentTimeMillis()}"
            } else {
                title
            }

            URLDecoder.decode(imageUrl, "UTF-8")
            // The image URL serves both as the single download entry, which has no size, and as
            // the thumbnail.
            val resolution = VideoResolution(imageUrl, null, null, null)
            val downloadVideoData = DownloadVideoData(
                videoName, listOf(resolution), 0,
                imageUrl, ".jpg"
            )
            handler.invoke(downloadVideoData)

        } catch (e: Exception) {
            handler.invoke(null)
        } }).start()
    }

}
