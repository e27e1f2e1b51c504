/*
 * Reads one m3u8 playlist on a new thread and reports it as a single fixed-size variant in
 * M3U8VideoDetails. The handler is called from that thread, always with null as its first
 * argument.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

class SchoolTubeHelper {

    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (DownloadVideoData?, M3U8VideoDetails?) -> Unit,
    ) {
        val videoResolutionAndTsFileList =
            mutableListOf<M3U8VideoDetails.VideoResolutionAndTsFile>()
        // 1208 x 720
        val t = object : Thread() {
            override fun run() {
                val resolutionUrl = URL(url).openConnection()
                val resolutionInputStream = resolutionUrl.getInputStream()
                val resolutionItemList =
                    BufferedReader(InputStreamReader(resolutionInputStream)).readLines()
                // Every line not starting with "#" is kept as written, blank lines included, and
                // is not resolved against the playlist url.
                val resolution = resolutionItemList.filterNot {
                    it.startsWith("#")
                }
                videoResolutionAndTsFileList.add(
                    M3U8VideoDetails.VideoResolutionAndTsFile(
                        1208, 720, resolution
                    )
                )
                if (videoResolutionAndTsFileList.isNotEmpty()) {
                    // The first kept line becomes the second argument. A playlist with no such
                    // line makes this indexing throw on the thread, and the handler is never
                    // called.
                    val videoDetails = M3U8VideoDetails(webViewTitle,
                        videoResolutionAndTsFileList[0].tsFileList!![0],
                        selectedResolution = 0,
                        videoResolutionAndTsFile = videoResolutionAndTsFileList.sortedBy { it.height })
                    handler.invoke(
                        null, videoDetails
                    )
                } else {
                    handler.invoke(null, null)
                }
            }
        }
        t.start()
    }
}
