package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

/**
 * Reads a master HLS playlist and fetches each variant's media playlist to list its segment urls.
 */
class RuTubeDownloader {
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (DownloadVideoData?, M3U8VideoDetails?) -> Unit,
    ) {
        val urlConnection = URL(url).openConnection()
        val inputStream = urlConnection.getInputStream()
        val videoResolutionAndTsFileList =
            mutableListOf<M3U8VideoDetails.VideoResolutionAndTsFile>()
        var width: Int? = null
        var height: Int? = null
        var resolutionM3U8: String? = null
        val t = object : Thread() {
            override fun run() {
                // reading data line by line
                inputStream.bufferedReader().forEachLine { currentLine ->
                    if (currentLine.isNotBlank()) {
                        // width and height persist until the next url line, so each variant takes
                        // the dimensions of the last tag line with RESOLUTION before it.
                        if (currentLine.startsWith("#")) {
                            if (!currentLine.contains("RESOLUTION="))
                                return@forEachLine
                            // read the resolution of the following playlist
                            val (w, h) = currentLine.substringAfterLast("RESOLUTION=")
                                .substringBefore(",").split("x")
                            // "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=467911,RESOLUTION=256x144,AVERAGE-BANDWIDTH=360147"

                            width = w.toInt()
                            height = h.toInt()
                        } else {
                            // A non-tag line is a variant playlist url, resolved against the
                            // master url.
                            resolutionM3U8 = URL(URL(url), currentLine).toString()

                            // check the inner resolution for the ts files; a variant that fails to
                            // load is left out
                            val resolutionInputStream = try {
                                URL(resolutionM3U8).openConnection().getInputStream()
                            } catch (e: IOException) {
                                return@forEachLine
                            }
                            val resolutionItemList =
                                BufferedReader(InputStreamReader(resolutionInputStream)).readLines()
                            // Segment names are resolved against the playlist's url, e.g.
                            // "a/b/index.m3u8" with "s1.ts" gives "a/b/s1.ts".
                            val resolution = resolutionItemList.filterNot {
                                it.startsWith("#") || it.isBlank()
                            }.map {
                                URL(URL(resolutionM3U8), it).toString()
                            }
                            // A variant without segments is left out.
                            if (resolution.isNotEmpty()) videoResolutionAndTsFileList.add(
                                M3U8VideoDetails.VideoResolutionAndTsFile(
                                    width, height, resolution
                                )
                            )
                        }
                    }
                }
                if (videoResolutionAndTsFileList.isNotEmpty()) {
                    // The preview link is the first segment of the first variant in playlist
                    // order, taken before sorting.
                    val videoDetails = M3U8VideoDetails(webViewTitle,
                        videoResolutionAndTsFileList[0].tsFileList!![0],
                        selectedResolution = 0,
                        videoResolutionAndTsFile = videoResolutionAndTsFileList.sortedBy { it.height })
                    // Invoked on the worker thread, never the caller's.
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
