/*
 * Describes one selectable video stream: its link, plus optional width, height and size, which
 * stay null when only the link is given.
 */
package com.belverio.downloader.model

import java.io.Serializable

/**
 * Serializable, as it is held inside DownloadVideoData.
 */
class VideoResolution : Serializable {
    var videoLink : String?
    var width: Int?
    var height: Int?
    var videoSize : Double?


    constructor(videoLink: String?, width: Int? = null, height: Int? = null, videoSize : Double? = null) {
        this.videoLink = videoLink
        this.width = width
        this.height = height
        this.videoSize = videoSize

    }

    fun test(){

    }


}
