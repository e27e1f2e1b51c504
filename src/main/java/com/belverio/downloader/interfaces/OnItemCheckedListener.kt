/*
 * Callback contract that signals a checkbox click, without saying which item.
 */
package com.belverio.downloader.interfaces

interface OnItemCheckedListener {
    fun onCheckBoxClick()
}
