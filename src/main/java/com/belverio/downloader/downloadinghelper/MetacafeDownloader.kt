package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL

/**
 * Reads an HLS master playlist and expands each variant into its list of absolute segment URLs.
 */
class MetacafeDownloader {

    @Throws(MalformedURLException::class)
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (downloadVideoData: DownloadVideoData?, m3U8videoData: M3U8VideoDetails?) -> Unit,
    ) {
        // The connection opens on the caller's thread, so an IOException reaches the caller
        // instead of the handler.
        val urlConnection = URL(url).openConnection()
        val stream =
            urlConnection.getInputStream() //throws IOException

        Thread(Runnable {
            val masterUrl = url
            val videoResDetails: MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> =
                arrayListOf()


            var width: Int? = null
            var height: Int? = null


            stream.bufferedReader().forEachLine {
                // Short lines such as "#EXTM3U" are skipped as too short to hold a variant.
                if (it.length <= 10)
                    return@forEachLine
                // Every tag line longer than 10 characters must hold RESOLUTION=WxH, or toInt
                // throws and the thread dies without calling the handler.
                if (it.startsWith("#")) {
                    val shortUrl = it
                    val resolution = shortUrl.substringAfterLast("RESOLUTION=").split("x")
                    width = resolution[0].toInt()
                    height = resolution[1].toInt()

                } else {
                    val shortUrl = it
                    // Variant paths are treated as relative to the master URL's directory; an
                    // absolute URL there would be mangled.
                    val subUrl = masterUrl.substringBeforeLast("/") + "/" + shortUrl
                    val subStream =
                        URL(subUrl).openConnection().getInputStream() //throws IOException

                    val subString = BufferedReader(InputStreamReader(subStream)).readLines()

                    val tsFileList = mutableListOf<String>()
                    subString.forEach {
                        if (!it.startsWith("#"))
                            // Segment paths are resolved against the variant playlist's own
                            // directory.
                            tsFileList.add(subUrl.substringBeforeLast("/") + "/" + it)
                    }
                    videoResDetails.add(
                        M3U8VideoDetails.VideoResolutionAndTsFile(
                            width,
                            height,
                            tsFileList
                        )
                    )

                }
            }
            if (videoResDetails.isNotEmpty()) {
                val downloadVideoData = M3U8VideoDetails(
                    webViewTitle, videoResDetails[0].tsFileList!![0], 0,
                    videoResDetails.sortedBy { it.height }
                )
                handler.invoke(null, downloadVideoData)
            } else {
                handler.invoke(null, null)
            }
        }).start()


    }
}
