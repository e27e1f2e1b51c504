/*
 * Fetches an HLS playlist on a worker thread and turns its segment lines into one M3U8VideoDetails
 * entry for the caller. startParse starts the thread and returns at once. The Runnable downloads
 * the playlist, builds the segment list and reports through the handler, always passing null as
 * the first argument. The handler runs on that worker thread, not on the caller's.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.M3U8VideoDetails.VideoResolutionAndTsFile
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class AfricaTvDownloader {
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (video: DownloadVideoData?, m3u8VideoDetails: M3U8VideoDetails?) -> Unit
    ) {
        val t = object : Runnable {
            // Holds at most one entry, because only the single playlist is ever added.
            private val videoResolutionAndTsFileList =
                arrayListOf<VideoResolutionAndTsFile>()

            override fun run() {
                val urlc = URL(url)
                val urlConnection = urlc.openConnection()
                // A failed load gives the handler null.
                val inputStream = try {
                    urlConnection.getInputStream()
                } catch (e: IOException) {
                    handler(null, null)
                    return
                }
                // Lines starting with "#" are playlist tags; every other non-blank line is a
                // segment, resolved against the playlist URL.
                val fileList = BufferedReader(InputStreamReader(inputStream)).readLines().filter { !it.startsWith("#") && it.isNotBlank() }.map { URL(urlc, it).toString() }
                // The whole playlist becomes a single entry with fixed dimensions of 1208 by 720,
                // if it lists any segment.
                if (fileList.isNotEmpty()) videoResolutionAndTsFileList.add(
                    VideoResolutionAndTsFile(1208, 720, fileList)
                )

                // The thumbnail is the first segment's URL, which exists because only non-empty
                // lists are added. Sorting a one-entry list by height leaves it unchanged.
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
        // A plain thread is used, so nothing here waits for the work to finish or cancels it.
        Thread(t).start()
    }

}
