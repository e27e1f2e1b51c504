/*
 * Submits a page url to an HTML service with Jsoup and reads the result table into a
 * DownloadVideoData. All the work runs on a new thread. The handler is called from that thread,
 * with null when no row parses or any step throws.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import org.jsoup.Jsoup

class OkRuHelper(private val url: String) {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?) -> Unit) {
        Thread {
            try {
                val mainUrl =
                    if (url.substringBefore("ok.ru").endsWith("m.")) {
                        url.replace("m.", "")
                    } else {
                        url
                    }
                // The system property "downloader.okru.url" points this at another service, e.g. the
                // stand-in in stubs/extraction.
                val doc = Jsoup.connect(System.getProperty("downloader.okru.url", "https://okvid.download/")).data("url", mainUrl).get()
                val title =
                    doc.select(".mb-3").find { it.tag().name == "h2" }?.text()
                val videoResolution = doc.select(".table td:eq(0)")
                val videoLinks = doc.select(".table td:eq(3)")
                val resolutions = mutableListOf<VideoResolution>()
                for (i in videoResolution.indices) {
                    // Rows pair the size in the first cell, e.g. "1280x720", with the link in the
                    // fourth cell by index. A size starting with "x" has no width, so its row is
                    // skipped.
                    if (!videoResolution[i].text().startsWith("x")) {
                        val href = videoLinks[i].getElementsByTag("a").attr("href")
                        val (width, height) = videoResolution[i].text().split("x")
                        resolutions.add(
                            VideoResolution(href, width.toInt(), height.toInt(), null)
                        )
                    }
                }
                if (resolutions.isEmpty()) {
                    handler.invoke(null)
                    return@Thread
                }
                video = DownloadVideoData(
                    title,
                    resolutions.sortedBy { it.height },
                    0,
                    resolutions[0].videoLink,
                    ".mp4"
                )
                handler.invoke(video)
            } catch (exp: Exception) {
                handler.invoke(null)
            }
        }.start()
    }
}
