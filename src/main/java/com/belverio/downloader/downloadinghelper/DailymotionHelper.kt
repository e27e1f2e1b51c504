/*
 * Reads a Dailymotion manifest over HTTP and returns one VideoResolution for each line that starts
 * with "#" and is longer than ten characters. The read runs on a worker thread, but join blocks
 * the caller until it finishes.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.VideoResolution
import java.net.URL

class DailymotionHelper(private val manifestUrl: String) {
    private val resolutionList = mutableListOf<VideoResolution>()

    fun startParse(): List<VideoResolution> {
        val thread = Thread {
            try {
                val url = URL(manifestUrl)
                url.openConnection().getInputStream().bufferedReader().forEachLine { line ->
                    if (line.length > 10 && line.startsWith("#")) {
                        // The height starts three characters after the first "E=" and runs up to
                        // the next quote. The URL runs from five characters after "URI=" up to the
                        // first "#" in the remaining text.
                        val data = line.substring(line.indexOf("E=") + 3)
                        val videoResolution = data.substringBefore("\"").toInt()

                        val start = data.indexOf("URI=") + 5
                        val end = data.indexOf("#")
                        val videoUrl = data.substring(start, end)

                        val resolution = VideoResolution(videoUrl, 0, videoResolution, null)
                        resolutionList.add(resolution)
                    }
                }
            }catch (e:Exception){
                // Any I/O or parse error throws away every entry, so the caller gets an empty
                // list.
                resolutionList.clear()
            }
        }
        thread.start()
        thread.join()

        return resolutionList
    }
}
