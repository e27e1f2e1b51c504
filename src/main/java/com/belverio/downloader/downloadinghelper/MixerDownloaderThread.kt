package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import java.io.BufferedReader
import java.io.IOException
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
            // Blank lines are skipped.
            if(it.isNotBlank()){
                if(it.startsWith("#")){
                    if(it.contains("RESOLUTION", true)){
                        // "...,RESOLUTION=1280x720,FRAME-RATE=30,CODECS=..." gives "1280x720", so
                        // width 1280 and height 720.
                        val r = it.substringAfterLast("RESOLUTION=").substringBefore(",")
                        width = r.split("x")[0].toInt()
                        height = r.split("x")[1].toInt()
                    }
                }else{
                    // A non-comment line is the playlist URL of one resolution, resolved against the master URL; its segments are listed in it
                    resolutionM3U8 = URL(URL(url), it).toString()
                    val variantConnection 			= URL(resolutionM3U8).openConnection()
                    // A variant that fails to load is left out.
                    val variantStream 			= try { variantConnection.getInputStream() } catch (e: IOException) { return@forEachLine }
                    val tempList = BufferedReader(InputStreamReader(variantStream)).readLines().filter { !it.startsWith("#") && it.isNotBlank() }.map {  URL(URL(resolutionM3U8), it).toString() }
                    // Width and height come from the last RESOLUTION tag seen so far, or are null
                    // if there was none. A variant without segments is left out.
                    if(tempList.isNotEmpty()) videoResolutionAndTsFileList.add(M3U8VideoDetails.VideoResolutionAndTsFile(width,height,tsFileList = tempList))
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
