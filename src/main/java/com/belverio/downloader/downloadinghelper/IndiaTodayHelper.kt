/*
 * Scrapes a page with Jsoup and pulls the player settings out of the first script under the
 * #video_0 element. From these it derives MP4 links for three quality labels. startParse runs the
 * fetch on a new thread but joins it at once, so the caller blocks until the result, or null, is
 * ready.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import org.jsoup.Jsoup
import java.util.Locale

class IndiaTodayHelper(private val url:String) {

    private var video:DownloadVideoData? = null

    fun startParse():DownloadVideoData?
    {
        val thread = Thread(Runnable { try {
            val doc = Jsoup.connect(url).get()
            val html = doc.select("#video_0")
            if (html.isNullOrEmpty()){
                video = null
                return@Runnable
            }
            val  script = html[0].getElementsByTag("script").first().toString()
            // Keeps the text after the last jwConfig = and before the last semicolon. It then
            // strips braces and quotes and splits on commas into key:value pieces.
            val cutLast = script.substringAfterLast("jwConfig = ")
            val videoData = cutLast.substringBeforeLast(";").replace("\\{|\\}".toRegex()," ")
                .replace("\"","")
                .replace("hlslabels:","")
                .split(",").toMutableList()
            val mDataHashMap = LinkedHashMap<String,String?>()
            videoData.forEach {
                mDataHashMap[it.substringBefore(":").trim()] = it.substringAfter(":").trim()
            }
            val qualityTypes = listOf("lowest","low","medium","high","highest")
            val videoLinks = mutableListOf<VideoResolution>()
            val mp4 = mDataHashMap["file2"]!!
            val title = mDataHashMap["title"]
            val thumbnail=mDataHashMap["image"]

            mDataHashMap.forEach { (key, value) ->
                if(value!!.lowercase(Locale.getDefault()) in qualityTypes){
                    when(value.lowercase(Locale.getDefault())) {
                        "lowest" ->  videoLinks.add(VideoResolution(mp4.replaceAfterLast("_", "$key.mp4"), null, 144, null))
                        "low" ->  videoLinks.add(VideoResolution(mp4.replaceAfterLast("_","$key.mp4"), null, 360, null))
                        "highest" ->  videoLinks.add(VideoResolution(mp4.replaceAfterLast("_","$key.mp4"), null, 720, null))
                    }
                }
            }
            if (videoLinks.isNotEmpty()){
                // When two labels give the same height, only the first one is kept.
                val sortedLinks = videoLinks.distinctBy { it.height }.sortedBy { it.height }
                video = DownloadVideoData(title,sortedLinks,0,thumbnail,".mp4")
            }
        } catch (e: Exception) {
            video = null
        } })

        thread.start()
        thread.join()

        return video
    }

}
