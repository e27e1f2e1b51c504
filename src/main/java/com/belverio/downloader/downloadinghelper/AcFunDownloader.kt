package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class AcFunDownloader {

    /**
     * The handler is invoked on the background thread, not the caller's.
     */
    fun startParse(
        url: String,
        webViewTitle: String,
        handler: (responseData: DownloadVideoData?, m3u8VideoDetails: M3U8VideoDetails?) -> Unit
    ) {
        val list = mutableListOf<M3U8VideoDetails.VideoResolutionAndTsFile>()
        val thread = Thread(Runnable {
            // The URL is read as a media playlist; every non-blank, non-comment line is a segment
            // path resolved against it. A failed load gives the handler null.
            val inputStream = try {
                URL(url).openConnection().getInputStream()
            } catch (e: IOException) {
                handler(null, null)
                return@Runnable
            }
            val reader = BufferedReader(InputStreamReader(inputStream))
            val readLines = reader.readLines()

            val tsList = mutableListOf<String>()
            readLines.forEach {
                if (!it.startsWith("#") && it.isNotBlank()) {
                    tsList.add(URL(URL(url), it).toString())
                }
            }
            // One fixed entry is added when the playlist lists segments; otherwise the handler
            // gets null.
            if (tsList.isNotEmpty()) list.add(M3U8VideoDetails.VideoResolutionAndTsFile(1208, 720, tsList))

            if (list.isNotEmpty()) {
                handler(null, M3U8VideoDetails(
                    webViewTitle, list[0].tsFileList!![0], 0, list.sortedBy {
                        it.height
                    }
                ))
            } else handler(null, null)
        })
        thread.start()
    }
}
