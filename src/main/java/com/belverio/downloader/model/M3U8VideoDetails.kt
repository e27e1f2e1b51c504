/*
 * Describes an M3U8 video with its resolution variants, each holding a list of TS file strings,
 * plus mutable download progress fields; the nested class is Serializable too, so the whole object
 * can be serialized.
 */
package com.belverio.downloader.model

import java.io.Serializable

class M3U8VideoDetails : Serializable {
    var videoTitle: String
    var thumbUrl : String? = null
    var selectedResolution: Int? = null
    var videoResolutionAndTsFile : List<VideoResolutionAndTsFile>

    /**
     * Download state starts at false, zero and null, and is set only after construction.
     */
    var isDownloading : Boolean = false
    var progress : Int = 0
    var downloadFrom : String? = null
    var completedLength : Long = 0
    var totalLength : Long = 0
    var createTime: Long? = null
    var filePath: String? = null
    /**
     * Must hold a Serializable value when this object is serialized, or Java serialization throws.
     */
    var extraData: Any? = null

    constructor(videoTitle: String, thumbUrl: String?, selectedResolution: Int?, videoResolutionAndTsFile: List<VideoResolutionAndTsFile>) {
        this.videoTitle = videoTitle
        this.thumbUrl = thumbUrl
        this.selectedResolution = selectedResolution
        this.videoResolutionAndTsFile = videoResolutionAndTsFile
    }

    class VideoResolutionAndTsFile : Serializable {
        var width: Int? = null
        var height: Int? = null
        var tsFileList : List<String>? = null

        constructor(width: Int?, height: Int?, tsFileList: List<String>?) {
            this.width = width
            this.height = height
            this.tsFileList = tsFileList
        }

    }


}
