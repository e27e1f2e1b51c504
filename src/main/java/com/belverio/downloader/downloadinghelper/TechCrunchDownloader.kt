/*
 * Runs TechCrunchParseThread on a new thread, which then calls handler.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails

class TechCrunchDownloader {
    fun startParse(url: String,webViewTitle: String,handler: (DownloadVideoData?, M3U8VideoDetails?)->Unit) {
        // The connection opens during construction, on the caller's thread.
        Thread(TechCrunchParseThread(webViewTitle,handler,url)).start()
    }
}
