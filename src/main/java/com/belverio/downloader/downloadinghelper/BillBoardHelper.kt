/*
 * Reads an HLS master playlist and, for each variant that declares a RESOLUTION, downloads that
 * variant's playlist and gathers its segment URLs into an M3U8VideoDetails. The master connection
 * and its stream are opened in the Runnable's property initializers, so that request runs on the
 * calling thread during startParse, and its exceptions reach the caller. The rest of the work runs
 * on the started thread. Each tag line sets width, height and isResolutionFound, which the next
 * URI line reads, so line order in the master decides which variant gets which dimensions. The
 * handler is called on the worker thread with null as its first argument.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.M3U8VideoDetails.VideoResolutionAndTsFile
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL

class BillBoardHelper {

    @Throws(MalformedURLException::class)
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (video: DownloadVideoData?, m3u8VideoDetails: M3U8VideoDetails?) -> Unit
    ) {
        val t = object : Runnable {
            val connection = URL(url).openConnection()
            val inputStream = connection.getInputStream()
            private var videoResolutionAndTsFileList =
                arrayListOf<VideoResolutionAndTsFile>()
            private var isResolutionFound: Boolean = false
            // Relative variant URIs resolve against this, which stays the starting URL.
            private var masterUrl: String = url
            private var width: Int? = null
            private var height: Int? = null
            private var resolutionM3U8: String? = null

            override fun run() {
                // Blank lines are ignored.
                inputStream.reader().forEachLine {
                    if (it.isNotBlank()) {
                        if (it.startsWith("#")) {
                            // Every tag line resets this flag, so a URI is fetched only when the
                            // nearest tag line before it names RESOLUTION, matched in any case. A
                            // tag such as #EXT-X-VERSION placed between them clears the flag.
                            isResolutionFound = it.contains("RESOLUTION", true)
                            if (isResolutionFound) {
                                // For example, with
                                // #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720,CODECS=...,
                                // the text after the last RESOLUTION= up to the comma is 1280x720,
                                // giving width 1280 and height 720. A part that is not a number
                                // leaves that dimension null.
                                it.substringAfterLast("RESOLUTION=").substringBefore(",").split("x")
                                    .apply {
                                        width = this[0].toIntOrNull()
                                        height = this.getOrNull(1)?.toIntOrNull()
                                    }
                            }
                        } else {
                            if (isResolutionFound) {
                                resolutionM3U8 = it
                                // The variant URI is resolved against the master URL; a variant
                                // that fails to load is left out.
                                val urlc = URL(URL(masterUrl), resolutionM3U8)
                                val urlConnection = urlc.openConnection()
                                val inputStream = try {
                                    urlConnection.getInputStream()
                                } catch (e: IOException) {
                                    // This skips only the current master line; the loop goes on
                                    // with the next one.
                                    return@forEachLine
                                }
                                // Each variant playlist is read in full on this worker thread, and
                                // its non-blank, non-tag lines, resolved against its URL, become
                                // that variant's segment list; a variant without any is left out.
                                val fileList = BufferedReader(InputStreamReader(inputStream))
                                            .readLines().filter { line -> !line.startsWith("#") && line.isNotBlank() }
                                            .map { line -> URL(urlc, line).toString() }
                                if (fileList.isNotEmpty()) videoResolutionAndTsFileList.add(
                                    VideoResolutionAndTsFile(
                                        width,
                                        height,
                                        fileList
                                    )
                                )
                            }
                        }
                    }
                }
                // sortedBy puts null heights first. The thumbnail comes from the first variant in
                // master order, not from the first entry of the sorted list.
                if (videoResolutionAndTsFileList.isNotEmpty()) {
                    val videoDetails = M3U8VideoDetails(
                        videoTitle = webViewTitle,
                        thumbUrl = videoResolutionAndTsFileList[0].tsFileList!![0],
                        selectedResolution = 0,
                        videoResolutionAndTsFile = videoResolutionAndTsFileList.toList().sortedBy { it.height }
                    )
                    handler(null, videoDetails)
                } else {
                    handler(null, null)
                }
            }
        }
        Thread(t).start()
    }

}
