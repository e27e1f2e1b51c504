/*
 * Passes a confirmed delete from the dialog to the photo adapter's item click callback with the
 * holder's current position, and ignores cancel.
 */
package com.belverio.downloader.adapters

import com.belverio.downloader.dialogs.ConfirmDeleteDialog

class DownloadedPhotosDeleteClickListener(private val holder: DownloadedPhotosAdapter.DownloadedPhotosViewHolder) :
    ConfirmDeleteDialog.OnButtonClick {

    override fun onDeleteClick() {
        holder.adapter.onAdapterItemClick.onClick(holder.adapterPosition)
    }

    override fun onCancelClick() {}

}
