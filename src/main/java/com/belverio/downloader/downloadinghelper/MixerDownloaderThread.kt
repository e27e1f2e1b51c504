package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

class MixerDownloaderThread (
    private val webViewTitle:String,
    private val handler: (DownloadVideoData?, M3U8VideoDetails?)->Unit,
    private val url: String): Runnable{
    private var width:Int? = null
    private var height:Int? = null
    private var resolutionM3U8:String? = null
    private var videoResolutionAndTsFileList:MutableList<M3U8VideoDetails.VideoResolutionAndTsFile> = mutableListOf()
    val connection 			= URL(url).openConnection()
    /**
     * This runs during construction, so the master playlist is fetched on the thread that builds
     * the object, before run() starts.
     */
    val inputStream 			= connection.getInputStream()
    override fun run() {
        inputStream.bufferedReader().forEachLine {
            // Lines of ten characters or fewer are skipped, e.g. "#EXTM3U" (7).
            if(it.length>10){
                if(it.startsWith("#")){
                    if(it.contains("RESOLUTION", true)){
                        // "...,RESOLUTION=1280x720,FRAME-RATE=30" gives "1280x720", so width 1280
                        // and height 720.
                        val r = it.substringAfterLast("RESOLUTION=").substringBeforeLast(",")
                        width = r.split("x")[0].toInt()
                        height = r.split("x")[1].toInt()
                    }
                }else{
                    // A non-comment line is the playlist URL of one resolution; its segments are listed in it
                    resolutionM3U8 = it
                    val connection_ 			= URL(it).openConnection()
                    val inputStream_ 			= connection_.getInputStream()
                    val tempList = BufferedReader(InputStreamReader(inputStream_)).readLines().filter { !it.startsWith("#") }.map {  "${resolutionM3U8?.substringBeforeLast("/")}/${it}" }
                    // Width and height come from the last RESOLUTION tag seen so far, or are null
                    // if there was none.
                    videoResolutionAndTsFileList.add(M3U8VideoDetails.VideoResolutionAndTsFile(width,height,tsFileList = tempList))
                }
            }
        }
        if(videoResolutionAndTsFileList.isNotEmpty()){
            val startIndex = 0
            // This is the first segment of the first variant in playlist order, taken before
            // sorting.
            val originalUrlTS = videoResolutionAndTsFileList[0].tsFileList!![0]
            // Variants are ordered by ascending height, with null heights first.
            val m3U8details = M3U8VideoDetails(webViewTitle,originalUrlTS,startIndex,videoResolutionAndTsFileList.sortedBy { it.height })
            handler(null,m3U8details)
        }else{
            handler(null,null)
        }
    }
}
