/*
 * Callback contract that lets an implementer react when back is pressed.
 */
package com.belverio.downloader.interfaces

interface OnBackPressListener {
    fun onBackPress()
}
