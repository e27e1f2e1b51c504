/*
 * Models a row that is either a site entry or a date separator, depending on which constructor is
 * used.
 */
package com.belverio.downloader.model

class DateWiseHistory {

    constructor(siteUrl: String?, mainTitle: String?, image: ByteArray?) {
        this.siteUrl = siteUrl
        this.mainTitle = mainTitle
        this.image = image
    }

    /**
     * Leaves siteUrl, mainTitle and image null.
     */
    constructor(dateTitle: String?, isSeparator: Boolean) {
        this.dateTitle = dateTitle
        this.isSeparator = isSeparator
    }
    var siteUrl: String? = null
    var mainTitle: String? = null
    var image: ByteArray? = null
    var dateTitle: String? = null
    var isSeparator: Boolean = false


}
