package com.belverio.downloader.model

import java.io.Serializable

/**
 * Serializable, but VideoResolution is not, so serializing a non-empty videoResolution list would
 * throw NotSerializableException.
 */
class DownloadVideoData : Serializable {

    var videoTitle: String
    var videoResolution : List<VideoResolution>
    /**
     * Index into videoResolution; nothing here checks that it lies within that list's bounds.
     */
    var selectedResolution: Int
    var thumbUrl : String? = null
    var extension : String? = null

    constructor(videoTitle: String, videoResolution: List<VideoResolution>, selectedResolution: Int, thumbUrl: String?, extension: String?) {
        this.videoTitle = videoTitle
        this.videoResolution = videoResolution
        this.selectedResolution = selectedResolution
        this.thumbUrl = thumbUrl
        this.extension = extension
    }

}
