package com.belverio.downloader.adapters

import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.huxq17.download.Pump

/**
 * Confirmed cancel of one Pump row: the same steps as DownloadingActivity's delete, for the task
 * this holder shows.
 */
class DownloadingTaskCancelButtonClick(private val holder: DownloadingTaskAdapter.DownloadingTaskViewHolder) :
    ConfirmDeleteDialog.OnButtonClick {

    override fun onDeleteClick() {
        val downloadInfo = holder.downloadInfo
        val pumpHelper = PumpHelper.getInstance(holder.adapter.context)
        Pump.deleteById(downloadInfo.id)
        pumpHelper.decreaseDownloadNumber()
        pumpHelper.removeNotification(downloadInfo)
        pumpHelper.removeAllHiddenFolder(downloadInfo.filePath)
        holder.removeFromList(downloadInfo)
    }

    override fun onCancelClick() {}
}
