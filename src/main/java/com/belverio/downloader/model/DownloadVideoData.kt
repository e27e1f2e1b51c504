package com.belverio.downloader.model

import java.io.Serializable

/**
 * Serializable, and so is VideoResolution, so the whole object can travel in a Bundle.
 */
class DownloadVideoData : Serializable {

    var videoTitle: String?
    var videoResolution : List<VideoResolution>
    /**
     * Index into videoResolution; nothing here checks that it lies within that list's bounds.
     */
    var selectedResolution: Int
    var thumbUrl : String? = null
    var extension : String? = null

    constructor(videoTitle: String?, videoResolution: List<VideoResolution>, selectedResolution: Int = 0, thumbUrl: String? = null, extension: String? = null) {
        this.videoTitle = videoTitle
        this.videoResolution = videoResolution
        this.selectedResolution = selectedResolution
        this.thumbUrl = thumbUrl
        this.extension = extension
    }

}
