/*
 * Reads an HLS master playlist on a background thread, fetches each variant playlist it names, and
 * passes the segment URLs for each resolution to the handler. While run walks the master's lines,
 * the Runnable's fields carry the last parsed width and height forward to the next URI line. When
 * parsing ends the handler gets either the assembled details or two nulls.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL

class VoxHelper {
    @Throws(MalformedURLException::class)
    fun startParse(url: String, webViewTitle: String, handler: (DownloadVideoData?, M3U8VideoDetails?)-> Unit) {
        // The Runnable's property initializers run here on the calling thread, so the master
        // connection is opened before the new thread starts, and a failure there, including
        // MalformedURLException from URL, reaches the caller of startParse.
        Thread(object : Runnable {
            val connection = URL(url).openConnection()

            val inputStream = connection.inputStream

            private var masterUrl: String? = url
            private var resolutionM3U8: String? = null
            private var videoResolutionAndTsFileList: MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> = mutableListOf<M3U8VideoDetails.VideoResolutionAndTsFile>()
            private var width: Int? = null
            private var height: Int? = null

            override fun run() {
                inputStream.bufferedReader().forEachLine { content ->
                    if (content.isNotBlank()) {
                        if (content.startsWith("#")) {
                            if (content.contains("RESOLUTION", true)) {
                                // A tag holding RESOLUTION=1280x720,CODECS=... yields width 1280
                                // and height 720, which stay set and label the next URI line.
                                val resolution = content.substringAfterLast("RESOLUTION=").substringBefore(",").split("x").toTypedArray()
                                width = resolution[0].toInt()
                                height = resolution[1].toInt()
                            }
                        } else {
                            // The URI is resolved against the master playlist's URL, so
                            // a/master.m3u8 with 720/index.m3u8 gives a/720/index.m3u8; a variant
                            // that fails to load is left out.
                            resolutionM3U8 = URL(URL(masterUrl), content).toString()
                            val connectionResolution = URL(resolutionM3U8).openConnection()
                            val resolutionInputStream = try {
                                connectionResolution.inputStream
                            } catch (e: IOException) {
                                return@forEachLine
                            }
                            // Every non-blank variant line not starting with # becomes a segment
                            // URL resolved against the variant's URL; a variant without any is
                            // left out.
                            val tsFileList = BufferedReader(InputStreamReader(resolutionInputStream))
                                    .readLines()
                                    .filter { !it.startsWith("#") && it.isNotBlank() }
                                    .map { URL(URL(resolutionM3U8), it).toString() }

                            if (tsFileList.isNotEmpty()) videoResolutionAndTsFileList.add(M3U8VideoDetails.VideoResolutionAndTsFile(
                                width,
                                height,
                                tsFileList
                            ))

                        }
                    }
                }
                if (videoResolutionAndTsFileList.isNotEmpty()) {
                    // The first parsed variant's first segment goes alongside the variants sorted
                    // by ascending height. The handler runs on this worker thread, and its first
                    // argument is always null.
                    val videoDetails = M3U8VideoDetails(
                        webViewTitle,
                        videoResolutionAndTsFileList[0].tsFileList!![0],
                        0,
                        videoResolutionAndTsFileList.sortedBy { it.height }
                    )
                    handler(null, videoDetails)

                } else {
                    handler(null, null)
                }
            }
        }).start()
    }
}
