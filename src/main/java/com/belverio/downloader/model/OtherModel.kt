package com.belverio.downloader.model

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * Drawable is not Serializable, so othersThumb is transient and left out when this travels
 * through a Bundle or stream.
 */
class OtherModel : Serializable {
    @Transient var othersThumb:Drawable?=null
    var otherTitle: String? = null
    /**
     * Held as display text, so size sorting or arithmetic needs parsing first.
     */
    var othersSize: String? = null
    var othersSourceLocation: String? = null
    var othersPath: String? =null
    var otherDownloadId: String? =null


    constructor(othersThumb: Drawable?, otherTitle: String?, othersSize: String?, othersSourceLocation: String?, othersPath: String?, otherDownloadId: String?) {
        this.othersThumb = othersThumb
        this.otherTitle = otherTitle
        this.othersSize = othersSize
        this.othersSourceLocation = othersSourceLocation
        this.othersPath = othersPath
        this.otherDownloadId = otherDownloadId
    }
}
