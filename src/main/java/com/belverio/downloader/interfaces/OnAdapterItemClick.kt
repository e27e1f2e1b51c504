/*
 * Callback contract that reports the adapter position of a clicked list item.
 */
package com.belverio.downloader.interfaces

interface OnAdapterItemClick {
    fun onClick(position:Int)
}
