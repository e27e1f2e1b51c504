package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

class TechCrunchParseThread(private val webViewTitle: String, private val handler: (DownloadVideoData?,
                                                                                      M3U8VideoDetails?)->Unit, private val url:String) : Runnable {
    private var videoResolutionAndTsFileList: MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> = mutableListOf()
    private var masterUrl: String? = url
    private var resolutionM3U8: String? = null
    private var width: Int? = null
    private var height: Int? = null

    val connection = URL(url).openConnection()
    val inputStream: InputStream = connection.getInputStream()

    override fun run() {
        inputStream.bufferedReader().forEachLine {
            if (it.isNotBlank()) {
                if (it.startsWith("#")) {
                    // Tags without RESOLUTION are skipped; its value is read up to the next comma.
                    if (!it.contains("RESOLUTION="))
                        return@forEachLine
                    val wh = it.substringAfterLast("RESOLUTION=").substringBefore(",").split("x")
                    width = wh[0].toInt()
                    height = wh[1].toInt()
                } else {
                    // The variant path is resolved against the master URL; a variant that fails
                    // to load is left out.
                    resolutionM3U8 = URL(URL(masterUrl), it).toString()
                    val resolutionM3U8Connection =
                        URL(resolutionM3U8).openConnection()
                    val tsFileList = BufferedReader(
                        InputStreamReader(try {
                            resolutionM3U8Connection.getInputStream()
                        } catch (e: IOException) {
                            return@forEachLine
                        })
                    ).readLines()
                    val tsUrlList: MutableList<String> = mutableListOf()
                    tsFileList.forEach { tsFile ->
                        if (!tsFile.startsWith("#") && tsFile.isNotBlank()) {
                            // Segment lines are resolved against the variant playlist's URL.
                            tsUrlList.add(URL(URL(resolutionM3U8), tsFile).toString())
                        }
                    }
                    // A variant without segments is left out.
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
        // The first segment of the first listed variant is passed; the list is sorted by height,
        // nulls first.
        if (videoResolutionAndTsFileList.isNotEmpty()) {
            handler.invoke(
                null, M3U8VideoDetails(
                    webViewTitle,
                    videoResolutionAndTsFileList[0].tsFileList!![0],
                    0,
                    videoResolutionAndTsFileList.sortedBy {
                        it.height
                    }
                )
            )
        } else {
            handler.invoke(null, null)
        }
    }

}
