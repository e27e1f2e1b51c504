/*
 * Carries the state of one download as a flat set of nullable values, filled in one go by the
 * constructor and mutable afterwards; the status uses the download library's DownloadInfo.Status
 * type.
 */
package com.belverio.downloader.model

import com.huxq17.download.core.DownloadInfo

class DownloadingInfo {
  
    /**
     * All twelve arguments must be passed but any may be null, and each is copied as is, so
     * progress is not clamped and completedSize is not compared with totalLength.
     */
    constructor(
        isDownloadingByPump: Boolean?,
        downloadId: String?,
        downloadCreateTime: Long?,
        downloadSource: String?,
        downloadDestination: String?,
        completedSize: Long?,
        totalLength: Long?,
        progress: Int?,
        downloadStatus: DownloadInfo.Status?,
        videoThumb: String?,
        videoTitle: String?,
        extraData: Any?
    ) {
        this.isDownloadingByPump = isDownloadingByPump
        this.downloadId = downloadId
        this.downloadCreateTime = downloadCreateTime
        this.downloadSource = downloadSource
        this.downloadDestination = downloadDestination
        this.completedSize = completedSize
        this.totalLength = totalLength
        this.progress = progress
        this.downloadStatus = downloadStatus
        this.videoThumb = videoThumb
        this.videoTitle = videoTitle
        this.extraData = extraData
    }

    var isDownloadingByPump: Boolean? = null
    var downloadId: String? = null
    var downloadCreateTime: Long? = null
    var downloadSource: String? = null
    var downloadDestination: String? = null
    var completedSize: Long? = null
    var totalLength: Long? = null
    var progress: Int? = null
    var downloadStatus: DownloadInfo.Status? = null
    var videoThumb: String? = null
    var videoTitle: String? = null
    /**
     * Untyped, so readers must cast it to whatever the creator stored.
     */
    var extraData: Any? = null
    
}
