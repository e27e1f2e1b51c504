package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.VideoResolution
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import kotlin.io.forEachLine
import kotlin.text.Charsets

class TheHinduHelper
constructor(private val url: String) {

    private var video: DownloadVideoData? = null

    fun startParse(handler: (DownloadVideoData?, M3U8VideoDetails?) -> Unit) {

        // The network read blocks, so it runs on a new thread; the handler is invoked on that
        // thread, not the caller's. A failed load or a playlist without streams gives it null.
        val thread = Thread {
            val br = BufferedReader(InputStreamReader(try {
                URL(url).openConnection().getInputStream()
            } catch (e: IOException) {
                handler(null, null)
                return@Thread
            }, Charsets.UTF_8))
            var resolution = ""


            val list = ArrayList<VideoResolution>()

            // The playlist lists a RESOLUTION line before each stream link
            br.forEachLine { line ->
                if (line.length > 10) {
                    // A stream line takes the most recent RESOLUTION seen above it, e.g.
                    // "1280x720" gives width 1280, height 720; with none seen yet both are null.
                    if (line.startsWith("http", true) && line.contains(".mp4", true)) {
                        val wh = resolution.split("x")
                        list.add(
                            VideoResolution(
                                line.replace(".m3u8", ""),
                                wh[0].toIntOrNull(),
                                wh.getOrNull(1)?.toIntOrNull(),
                                null
                            )
                        )
                    } else if (line.contains("RESOLUTION", true)) {

                        resolution = line.substringAfter("RESOLUTION=")
                            .substringBefore(",")
                    }
                }
            }

            if (list.isEmpty()) {
                handler(null, null)
                return@Thread
            }
            // The title is the current time in milliseconds. distinctBy keeps the first link per
            // height before sorting ascending. The first link found fills the image field.
            handler(
                DownloadVideoData(
                    System.currentTimeMillis().toString(),
                    list.distinctBy { it.height }.sortedBy { it.height },
                    0,
                    list[0].videoLink,
                    ".mp4"
                ), null
            )

        }
        thread.start()

    }


}
