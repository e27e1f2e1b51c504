/*
 * Scrapes a video page on a new background thread, pulls an API base URL and a session token out
 * of inline scripts, and then queries that API for the video's sources. The page script also
 * supplies the title and thumbnail, and the API answer is reduced to one progressive source per
 * height. The handler runs on that worker thread.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class ViddSeeHelper(private val url: String, private val webViewTitle: String) {


    fun startParse(handler: ((video: DownloadVideoData?) -> Unit)) {
        Thread(object : Runnable {
            override fun run() {
                try {
                    var videoName = ""
                    val doc: Document = Jsoup.connect(url).get()
                    var apiUrl = ""
                    var injectToken = ""
                    val sourceUrl = ArrayList<VideoResolution>()
                    var thumbnail = ""
                    // Only the first script element whose markup contains API_URL is used; its
                    // JSON is cut from the first opening brace to the last closing brace
                    // inclusive.
                    val apiTag = doc.getElementsByTag("script").filter {
                        it.toString().contains("API_URL")
                    }
                    if (apiTag.isNotEmpty()) {
                        val script = apiTag[0].toString()
                        apiUrl = JSONObject(
                            script.substring(
                                script.indexOf("{"),
                                script.lastIndexOf("}") + 1
                            )
                        ).get("API_URL").toString()
                    }

                    val tokenTag = doc.getElementsByTag("script").filter {
                        it.toString().contains("session_token")
                    }
                    if (tokenTag.isNotEmpty()) {
                        // The regex quotes data only where it is not preceded by a quote or word
                        // character and is followed by optional spaces and a colon, so {data:
                        // {...}} becomes {"data": {...}} while metadata: or "data": stay
                        // unchanged.
                        val script = tokenTag[0].toString()

                        // the "data" key is unquoted in the page script
                        val json = JSONObject(
                            script.substring(
                                script.indexOf("{"),
                                script.lastIndexOf("}") + 1
                            ).replace("(?<![\"\\w])data(?=\\s*:)".toRegex(), "\"data\"")
                        )

                        // The casts expect data.video and data.token to be objects; a missing key
                        // or another type throws and the catch reports null.
                        val data = json.get("data") as JSONObject

                        val video = data.get("video") as JSONObject
                        videoName = video.get("title").toString()
                        thumbnail = video.get("thumbnail_url").toString()

                        val token = data.get("token") as JSONObject

                        injectToken = token.get("session_token").toString()
                    }


                    // JSONObject.NULL turns into the text null through toString, hence the extra
                    // checks; if either value is absent the API is skipped and the empty source
                    // list leads to null.
                    if (apiUrl.isNotEmpty() && apiUrl != "null" && injectToken.isNotEmpty() && injectToken != "null") {
                        // The video id is the text after the last slash, so a page ending in
                        // /watch/abc123 queries video/abc123/sources; response lines are joined
                        // without separators.
                        val jsonResponse = URL(apiUrl +"video/" + url.substringAfterLast("/") + "/sources?token=" + injectToken)
                            .openConnection().getInputStream().bufferedReader().readLines()
                            .joinToString("")
                        // Any occurrence of error in the body, even inside a URL, counts as
                        // failure and ends the thread early.
                        if (!jsonResponse.contains("error") && jsonResponse.isNotEmpty()) {
                            val arr = JSONArray(jsonResponse)
                            for (i in 0 until arr.length()) {
                                val source = JSONObject(arr.get(i).toString())
                                if (source.has("url")) {
                                    val videoUrl = source.get("url").toString()
                                    // HLS playlists are skipped; a URL containing .sd. is stored
                                    // as 360, one containing .hd. as 720, and any other is
                                    // dropped.
                                    if (videoUrl.contains(".m3u8"))
                                        continue
                                    if (videoUrl.contains(".sd.",)) {
                                        sourceUrl.add(VideoResolution(videoUrl, height = 360))
                                    } else if (videoUrl.contains(".hd.",))
                                        sourceUrl.add(VideoResolution(videoUrl, height = 720))
                                }
                            }
                        } else {
                            handler.invoke(null)
                            return
                        }
                    }
                    val resolutions = sourceUrl.distinctBy {
                        it.height
                    }.sortedBy {
                        it.height
                    }
                    // If the API URL or token was not found, or no source was kept, the handler
                    // gets null.
                    val video = DownloadVideoData(
                        videoName, resolutions,
                        thumbUrl = thumbnail,
                        extension = ".mp4"
                        )
                    handler.invoke(if (resolutions.isEmpty()) null else video)
                } catch (ex: Exception) {
                    handler.invoke(null)
                }
            }
        }).start()
    }

}
