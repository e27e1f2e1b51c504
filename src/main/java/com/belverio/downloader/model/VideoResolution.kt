package com.belverio.downloader.model

/**
 * Not Serializable, which matters when it is held inside DownloadVideoData.
 */
class VideoResolution {
    var videoLink : String
    var width: Int?
    var height: Int?
    var videoSize : Double?


    constructor(videoLink: String, width: Int?, height: Int?, videoSize : Double?) {
        this.videoLink = videoLink
        this.width = width
        this.height = height
        this.videoSize = videoSize

    }

    fun test(){

    }


}
