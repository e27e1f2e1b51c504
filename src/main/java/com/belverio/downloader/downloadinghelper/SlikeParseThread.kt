package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.IOException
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
            // Blank lines are skipped.
            if (it.isNotBlank()) {
                if (it.startsWith("#")) {
                    // A tag line with RESOLUTION sets the size for the next URI line, e.g.
                    // "RESOLUTION=1280x720,CODECS=..." gives width 1280 and height 720; other tags
                    // are skipped.
                    if (!it.contains("RESOLUTION="))
                        return@forEachLine
                    val wh = it.substringAfterLast("RESOLUTION=").substringBefore(",").split("x")
                    width = wh[0].toInt()
                    height = wh[1].toInt()
                } else {
                    // variant playlist path is resolved against the master URL up to and including "hls/"
                    resolutionM3U8 =
                        URL(URL(masterUrl?.substring(
                            0,
                            masterUrl?.indexOf("hls/")!! + 4
                        )), it).toString()
                    // Each variant playlist is fetched one after another on this thread, before
                    // the next master line is read; a variant that fails to load is left out.
                    val resolutionM3U8Connection =
                        URL(resolutionM3U8).openConnection()
                    val tsFileList = BufferedReader(
                        InputStreamReader(try {
                            resolutionM3U8Connection.getInputStream()
                        } catch (e: IOException) {
                            return@forEachLine
                        })
                    ).readLines()
                    //filter "#"
                    val tsUrlList: MutableList<String> = mutableListOf()
                    tsFileList.forEach { tsFile ->
                        if (!tsFile.startsWith("#") && tsFile.isNotBlank()) {
                            // Segment names are resolved against the variant playlist's URL.
                            tsUrlList.add(
                                URL(URL(resolutionM3U8), tsFile).toString()
                            )
                        }
                    }
                    // Width and height are whatever the latest tag line set; a URI line with no
                    // tag before it carries null sizes. A variant without segments is left out.
                    if (tsUrlList.isNotEmpty()) videoResolutionAndTsFileList.add(
                        M3U8VideoDetails.VideoResolutionAndTsFile(
                            width,
                            height,
                            tsUrlList
                        )
                    )
                }
            }
        }
        // The second argument is the first segment of the first listed variant.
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
