/*
 * Sends the photo row's popup menu choices to the holder's share, delete or website action and
 * ignores any other item id.
 */
package com.belverio.downloader.adapters

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.belverio.downloader.R

class DownloadedPhotosMenuItemClickListener(private val holder: DownloadedPhotosAdapter.DownloadedPhotosViewHolder) :
    PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.actionShare -> holder.shareImage()
            R.id.actionDelete -> holder.deleteImage()
            R.id.actionGotoWebsite -> holder.gotoWebsite()
        }
        // Returning true marks every item as handled.
        return true
    }
}
