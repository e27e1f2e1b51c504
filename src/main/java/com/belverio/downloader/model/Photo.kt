/*
 * Plain holder for a downloaded image's title, path, size text, source link and download id, all
 * nullable strings set together by the single constructor.
 */
package com.belverio.downloader.model

class Photo {


    constructor(imageTitle: String?, imagePath: String?, imageSize: String?, imageSourceLink: String?, imageDownloadedId: String?) {
        this.imageTitle = imageTitle
        this.imagePath = imagePath
        this.imageSize = imageSize
        this.imageSourceLink = imageSourceLink
        this.imageDownloadedId = imageDownloadedId
    }

    var imageTitle: String? = null
    var imagePath: String? = null
    var imageSize: String? = null
    var imageSourceLink: String? = null
    var imageDownloadedId: String? = null


}
