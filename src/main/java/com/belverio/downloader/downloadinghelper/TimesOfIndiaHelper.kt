/*
 * Pulls a video from a web page by fetching it with Jsoup on a worker thread and reading the JSON
 * inside the first script tag that mentions "VideoObject". From that JSON it takes contentUrl,
 * thumbnailUrl and name, and builds a one-entry DownloadVideoData with a fixed height of 480.
 * YouTube embed links are skipped. startParse joins the thread, so it blocks the caller until the
 * fetch ends and then returns the video field.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class TimesOfIndiaHelper
constructor(private val url: String) {

    private var video: DownloadVideoData? = null

    fun startParse(): DownloadVideoData? {

        var thread = Thread { try {
            val doc: Document = Jsoup.connect(url).get()
            val script = doc.getElementsByTag("script")
            // find returns the first matching script element, or null, in which case nothing is
            // set.
            var videoObject = script.find { it.toString().contains("VideoObject") }
            videoObject?.let {
                var code = it.toString()
                // Keeps the text from the first "{" to the last "}". If there is no brace, indexOf
                // gives -1, substring throws, and the catch sets null.
                code = code.substring(code.indexOf("{"), code.lastIndexOf("}") + 1)

                val json = JSONObject(code) // Convert text to object


                if (json.has("contentUrl")) {

                    val videoUrl = json.get("contentUrl").toString()
                    // Once contentUrl exists, a missing thumbnailUrl or name throws, and the
                    // result is null.
                    val videoImage = json.get("thumbnailUrl").toString()
                    val videoTitle = json.get("name").toString()
                    if(!videoUrl.contains("www.youtube.com/embed/",true)) {
                        video = DownloadVideoData(
                            videoTitle,
                            mutableListOf(
                                VideoResolution(
                                    videoUrl,
                                    null,
                                    480,
                                    null
                                )
                            )
                                .distinctBy { it.height }
                                .sortedBy { it.height },
                            0,
                            videoImage,
                            ".mp4"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            video = null
        } }

        thread.start()
        // join also makes the worker's write to video visible to this thread before it is
        // returned.
        thread.join()
        return video

    }

}
