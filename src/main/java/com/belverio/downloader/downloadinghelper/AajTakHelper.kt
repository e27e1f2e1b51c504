/*
 * Fetches the page at url with Jsoup on a worker thread and blocks the caller with join until that
 * thread ends. It takes the first script containing jwConfig, flattens it into a key/value map and
 * builds at most two resolutions by rewriting the file2 link. A label of medium gives height 360
 * and highest gives 720. The result is null on any exception or when no usable label is found.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution

import java.util.Locale

import org.jsoup.Jsoup

class AajTakHelper constructor(private val url: String) {

    /**
     * Written by the worker and read after join, which makes the write visible to the caller.
     */
    private var video: DownloadVideoData? = null

    fun startParse(): DownloadVideoData? {
        Thread(Runnable { try {
            val document = Jsoup.connect(url).get()
            val elements = document.getElementsByTag("script")

            // If no script contains the token, data is null, the let block is skipped and nothing
            // is written.
            val data = elements.firstOrNull {
                it.toString().contains("jwConfig")
            }

            data?.let {
                val dataString = it.toString()
                // Flatten the jwConfig object into comma-separated key:value pairs
                val flattened = "\\{|\\}|\\[|\\}]".toRegex()
                    .replace(dataString.substringAfterLast("jwConfig = ").substringBeforeLast(";"), " ")
                    .replace("\"", "")
                    .replace("hlslabels:", "")
                    .replace("'", "")
                // Splitting on commas cuts any value that itself holds a comma. For example
                // "title: a, b" yields title "a" plus a stray entry "b".
                val strings = flattened.split(",").toMutableList()

                val map = mutableMapOf<String, String>()
                // The key is the text before the first colon and the value is everything after it,
                // so "k: a:b" gives key "k" and value "a:b". Repeated keys keep the last value.
                strings.forEach { m ->
                    map[m.substringBefore(":").trim()] = m.substringAfter(":").trim()
                }

                // Only medium and highest have branches below, so the other labels pass the
                // contains check but add nothing.
                val resolutionList = arrayOf("lowest", "low", "medium", "high", "highest")

                val videoResolutionList = mutableListOf<VideoResolution>()
                // Throws when file2 is absent; the catch below leaves video null.
                val httpFileLink = map["file2"]!!

                val title = map["title"]
                val image = map["image"]

                // The map key becomes the file suffix. For example, key "abc" labelled medium
                // turns a link ending "v_old.mp4" into "v_abc.mp4" at height 360. A link without
                // "_" is left unchanged.
                map.forEach { m ->
                    if (resolutionList.contains(m.value.lowercase(Locale.getDefault()))) {
                        when (m.value.lowercase(Locale.getDefault())) {
                            "medium" -> {
                                val format = "${m.key}.mp4"
                                videoResolutionList.add(VideoResolution(
                                    videoLink = httpFileLink.replaceAfterLast("_", format),
                                    height = 360
                                ))
                            }
                            "highest" -> {
                                val format = "${m.key}.mp4"
                                videoResolutionList.add(VideoResolution(
                                    videoLink = httpFileLink.replaceAfterLast("_", format),
                                    height = 720
                                ))
                            }
                        }
                    }
                }

                if (videoResolutionList.isNotEmpty()) {
                    // distinctBy keeps the first entry per height in map order. Sorting ascending
                    // puts 360 first, so selectedResolution 0 picks the lowest height.
                    video = DownloadVideoData(
                        videoTitle = title,
                        videoResolution = videoResolutionList
                            .distinctBy { item -> item.height }
                            .sortedBy { item -> item.height },
                        selectedResolution = 0,
                        thumbUrl = image,
                        extension = ".mp4"
                    )
                }
            }
        } catch (e: Exception) {
            // Covers network failure, parse errors and a missing file2 entry alike.
            video = null
        } }).apply {
            start()
            // The caller's thread waits here for the whole network request.
            join()
        }
        return video
    }
}
