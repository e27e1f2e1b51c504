/*
 * Reads an HLS master playlist and, for each variant it lists, loads that variant's playlist and
 * collects its segment URLs under the resolution announced just before it. The master stream is
 * opened on the calling thread, so connection errors reach the caller. Reading it and fetching the
 * variants happen on a new thread, which ends by calling the handler. The handler's first argument
 * is always null, and the second is the collected variants, or null when none had segments.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL

class MetacafeDownloader {

    @Throws(MalformedURLException::class)
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (downloadVideoData: DownloadVideoData?, m3U8videoData: M3U8VideoDetails?) -> Unit,
    ) {
        val urlConnection = URL(url).openConnection()
        val stream =
            urlConnection.getInputStream() //throws IOException

        Thread(Runnable {
            val masterUrl = url
            val videoResDetails: MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> =
                arrayListOf()


            // These carry the latest RESOLUTION tag forward to the next URI line: a URI with no
            // tag before it gets nulls, and a later URI without its own tag reuses the previous
            // values.
            var width: Int? = null
            var height: Int? = null


            stream.bufferedReader().forEachLine {
                // Blank lines are skipped.
                if (it.isBlank())
                    return@forEachLine
                // Tag lines without RESOLUTION, such as "#EXTM3U" or "#EXT-X-VERSION:3", are
                // skipped; RESOLUTION=WxH is read up to the next comma.
                if (it.startsWith("#")) {
                    if (!it.contains("RESOLUTION="))
                        return@forEachLine
                    // A tag containing "RESOLUTION=1280x720,CODECS=..." gives width 1280 and
                    // height 720.
                    val resolution = it.substringAfterLast("RESOLUTION=").substringBefore(",").split("x")
                    width = resolution[0].toInt()
                    height = resolution[1].toInt()

                } else {
                    // Variant paths are resolved against the master URL; a variant that fails to
                    // load is left out.
                    val subUrl = URL(URL(masterUrl), it).toString()
                    val subStream = try {
                        URL(subUrl).openConnection().getInputStream()
                    } catch (e: IOException) {
                        return@forEachLine
                    }

                    // The whole variant playlist is read into memory before its lines are
                    // filtered.
                    val subLines = BufferedReader(InputStreamReader(subStream)).readLines()

                    val tsFileList = mutableListOf<String>()
                    subLines.forEach {
                        if (!it.startsWith("#") && it.isNotBlank())
                            // Segment paths are resolved against the variant playlist's URL.
                            tsFileList.add(URL(URL(subUrl), it).toString())
                    }
                    // A variant without segments is left out.
                    if (tsFileList.isNotEmpty()) videoResDetails.add(
                        M3U8VideoDetails.VideoResolutionAndTsFile(
                            width,
                            height,
                            tsFileList
                        )
                    )

                }
            }
            if (videoResDetails.isNotEmpty()) {
                // The preview segment is the first segment of the first variant in playlist order,
                // taken before the list is sorted by ascending height.
                val videoDetails = M3U8VideoDetails(
                    webViewTitle, videoResDetails[0].tsFileList!![0], 0,
                    videoResDetails.sortedBy { it.height }
                )
                handler.invoke(null, videoDetails)
            } else {
                handler.invoke(null, null)
            }
        }).start()


    }
}
