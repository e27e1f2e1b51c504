/*
 * Plain holder for a video's title, path, size, source link and download id; the constructor sets
 * all five, and each stays a nullable, mutable String.
 */
package com.belverio.downloader.model

class Video {
    var videoTitle: String? = null
    var videoPath: String? = null
    var videoSize: String? = null
    var videoSourceLink: String? = null
    var videoDownloadedId: String? = null


    constructor(videoTitle: String?, videoPath: String?, videoSize: String?, videoSourceLink: String?, videoDownloadedId: String?) {
        this.videoTitle = videoTitle
        this.videoPath = videoPath
        this.videoSize = videoSize
        this.videoSourceLink = videoSourceLink
        this.videoDownloadedId = videoDownloadedId
    }
}
