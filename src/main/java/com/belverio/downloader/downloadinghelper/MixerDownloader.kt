/*
 * Passes a master playlist URL, page title and callback to MixerDownloaderThread and runs it on a
 * new thread, where the handler is invoked.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails

class MixerDownloader {
    fun startParse(url:String,webViewTitle:String,handler:((DownloadVideoData?,M3U8VideoDetails?)->Unit)) {
        val helper = MixerDownloaderThread(webViewTitle,handler,url)
        val thread = Thread(helper)
        thread.start()
    }
}
