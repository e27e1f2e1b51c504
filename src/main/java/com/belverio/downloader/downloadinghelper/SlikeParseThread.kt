package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

class SlikeParseThread(private val webViewTitle: String, private val handler: (DownloadVideoData?,
                                                                                      M3U8VideoDetails?)->Unit, private val url:String) : Runnable {
    private var videoResolutionAndTsFileList: MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> = mutableListOf()
    private var masterUrl: String? = url
    private var resolutionM3U8: String? = null
    private var width: Int? = null
    private var height: Int? = null

    /**
     * The connection opens and the stream is fetched when the object is built, so the network call
     * happens on the constructing thread, before run.
     */
    val connection = URL(url).openConnection()
    val inputStream: InputStream = connection.getInputStream()

    override fun run() {
        inputStream.bufferedReader().forEachLine {
            // Lines of ten characters or fewer are skipped, whether tag or URI.
            if (it.length > 10) {
                if (it.startsWith("#")) {
                    // A tag line sets the size for the next URI line, e.g. "RESOLUTION=1280x720"
                    // gives width 1280 and height 720; a long tag without "x" makes wh[1] throw.
                    val wh = it.substringAfterLast("RESOLUTION=").split("x")
                    width = wh[0].toInt()
                    height = wh[1].toInt()
                } else {
                    // variant playlist path is relative to the master URL up to and including "hls/"
                    resolutionM3U8 =
                        masterUrl?.substring(
                            0,
                            masterUrl?.indexOf("hls/")!! + 4
                        ) + it
                    // Each variant playlist is fetched one after another on this thread, before
                    // the next master line is read.
                    val resolutionM3U8Connection =
                        URL(resolutionM3U8).openConnection()
                    val tsFileList = BufferedReader(
                        InputStreamReader(resolutionM3U8Connection.getInputStream())
                    ).readLines()
                    //filter "#"
                    val tsUrlList: MutableList<String> = mutableListOf()
                    tsFileList.forEach { tsFile ->
                        if (!tsFile.startsWith("#")) {
                            // Segment names are resolved against the variant playlist's directory,
                            // the part before its last "/".
                            tsUrlList.add(
                                "${resolutionM3U8?.substringBeforeLast("/")}/${tsFile}"
                            )
                        }
                    }
                    // Width and height are whatever the latest tag line set; a URI line with no
                    // tag before it carries null sizes.
                    videoResolutionAndTsFileList.add(
                        M3U8VideoDetails.VideoResolutionAndTsFile(
                            width,
                            height,
                            tsUrlList
                        )
                    )
                }
            }
        }
        // The second argument is the first segment of the first listed variant; it throws if that
        // variant has no segments.
        if (videoResolutionAndTsFileList.isNotEmpty()) {
            handler.invoke(
                null, M3U8VideoDetails(
                    webViewTitle,
                    videoResolutionAndTsFileList[0].tsFileList!![0],
                    0,
                    videoResolutionAndTsFileList.sortedBy {
                        // Variants are ordered by height, lowest first; null heights sort ahead of
                        // any number.
                        it.height
                    }
                )
            )
        } else {
            handler.invoke(null, null)
        }
    }

}
