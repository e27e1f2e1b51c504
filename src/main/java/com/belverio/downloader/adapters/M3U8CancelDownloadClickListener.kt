/*
 * Handles a download row's cancel button by asking for confirmation first. On confirm, it removes
 * that row's entry from the shared M3U8DownloadHelper queue, matching entries by createTime. If
 * the removed entry is the active download, the helper cancels it and starts another, and then the
 * adapter redraws.
 */
package com.belverio.downloader.adapters

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belverio.downloader.dialogs.ConfirmCancelDownloadDialog
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper

class M3U8CancelDownloadClickListener(private val holder: M3U8DownloadingAdapter.M3U8DownloadingViewHolder) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val confirmCancelDownloadDialog = ConfirmCancelDownloadDialog()
        confirmCancelDownloadDialog.onButtonClick = object : ConfirmDeleteDialog.OnButtonClick {
            override fun onDeleteClick() {
                val downloadHelper = M3U8DownloadHelper.getInstance(holder.adapter.context)
                // Finds this row's entry; null if it has already left the queue, and then remove
                // does nothing.
                val m3U8VideoDetails = downloadHelper.m3u8VideoDetailsList.firstOrNull {
                    it.createTime == holder.m3u8VideoDetails.createTime
                }
                downloadHelper.m3u8VideoDetailsList.remove(m3U8VideoDetails)
                // The current download is cancelled and replaced only when the removed entry's
                // createTime matches the helper's active entry.
                if (m3U8VideoDetails?.createTime == downloadHelper.m3u8VideoDetails.createTime) {
                    downloadHelper.cancelCurrentDownloadAndStartAnother()
                }
                holder.adapter.notifyDataSetChanged()
            }

            // Dismissing the dialog without confirming leaves the queue and the active download
            // untouched.
            override fun onCancelClick() {}
        }
        // The adapter's context must be an AppCompatActivity, or this cast throws before the
        // dialog shows.
        confirmCancelDownloadDialog.show(
            (holder.adapter.context as AppCompatActivity).supportFragmentManager,
            confirmCancelDownloadDialog.javaClass.simpleName)
    }
}
