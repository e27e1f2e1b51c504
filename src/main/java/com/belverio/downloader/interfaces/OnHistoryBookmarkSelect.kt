/*
 * Callback contract that passes the site URL of a chosen history or bookmark entry.
 */
package com.belverio.downloader.interfaces

interface OnHistoryBookmarkSelect {
    fun onSelect(siteUrl:String)
}
