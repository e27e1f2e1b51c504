/*
 * Opens the photo row's popup menu when its more-options button is clicked.
 */
package com.belverio.downloader.adapters

import android.view.View

class DownloadedPhotosShowMoreClickListener(private val holder: DownloadedPhotosAdapter.DownloadedPhotosViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        holder.showPopUpMenu()
    }
}
