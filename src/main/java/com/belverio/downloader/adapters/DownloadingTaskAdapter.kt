/*
 * Lists running Pump downloads from a list shared with DownloadingActivity, linking each task to
 * its row by putting the view holder in the task's extraData so progress updates reach the holder
 * and rebind it. A checkbox click adds or removes the task id in the inherited downloadIdList and
 * tells onItemCheckedListener; cancel goes to DownloadingTaskCancelClickListener, and
 * removeFromList drops a task from list and selection alike.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.databinding.ItemDownloadingBinding
import com.huxq17.download.core.DownloadInfo
import java.io.File

/**
 * Rows of the running Pump tasks. The list is shared with DownloadingActivity, so removals on
 * either side show after notifyDataSetChanged.
 */
class DownloadingTaskAdapter(private val downloadingList: List<DownloadInfo>, val context: Context) :
    DownloadingSelectionAdapter<String, DownloadingTaskAdapter.DownloadingTaskViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadingTaskViewHolder {
        val itemDownloadingBinding = DataBindingUtil.inflate<ItemDownloadingBinding>(LayoutInflater.from(context),
            R.layout.item_downloading, parent, false)
        return DownloadingTaskViewHolder(itemDownloadingBinding)
    }

    override fun onBindViewHolder(holder: DownloadingTaskViewHolder, position: Int) {
        holder.bind(downloadingList[position])
        // While selection mode is on, each rebind sets the box to allChecked, replacing a tick
        // made by hand; downloadIdList is not touched here.
        if (showCheckBox) {
            holder.itemDownloadingBinding.checkboxSelect.isChecked = allChecked
        }
    }

    override fun getItemCount(): Int {
        return downloadingList.size
    }

    inner class DownloadingTaskViewHolder(val itemDownloadingBinding: ItemDownloadingBinding) :
        RecyclerView.ViewHolder(itemDownloadingBinding.root) {
        val adapter = this@DownloadingTaskAdapter
        lateinit var downloadInfo: DownloadInfo

        init {
            itemDownloadingBinding.imgCancelDownload.setOnClickListener(DownloadingTaskCancelClickListener(this))
            itemDownloadingBinding.checkboxSelect.setOnClickListener {
                // The click has already toggled the box, so isChecked is its new state; the !!
                // throws if no listener was set.
                if (itemDownloadingBinding.checkboxSelect.isChecked) {
                    downloadIdList.add(downloadInfo.id)
                } else {
                    downloadIdList.remove(downloadInfo.id)
                }
                onItemCheckedListener!!.onCheckBoxClick()
            }
        }

        /**
         * Also called by PumpHelper on every progress step of the task stored in extraData.
         */
        fun bind(downloadInfo: DownloadInfo) {
            // A recycled holder must stop answering for the task it showed before.
            if (this::downloadInfo.isInitialized && this.downloadInfo !== downloadInfo && this.downloadInfo.extraData === this) {
                // Cleared only while it still points here, so a link another holder has since made
                // is kept.
                this.downloadInfo.extraData = null
            }
            this.downloadInfo = downloadInfo
            downloadInfo.extraData = this
            // The title is the file name at the end of the download path.
            itemDownloadingBinding.lblDownloadingTitle.text = File(downloadInfo.filePath).name
            itemDownloadingBinding.progressDownloading.progress = downloadInfo.progress
            // Bytes divided by 1024 twice, with two decimals; e.g. 5242880 of 10485760 bytes reads
            // 5.00 MB / 10.00 MB.
            itemDownloadingBinding.lblDownloadingSize.text = String.format("%.2f MB / %.2f MB",
                downloadInfo.completedSize.toDouble().div(1024.0).div(1024.0),
                downloadInfo.contentLength.toDouble().div(1024.0).div(1024.0))
            // PAUSING reads as paused, STOPPED as failed, and any status not listed as
            // Downloading.
            itemDownloadingBinding.lblDownloadingStatus.text = when (downloadInfo.status) {
                DownloadInfo.Status.PAUSED, DownloadInfo.Status.PAUSING -> "Paused"
                DownloadInfo.Status.WAIT -> "Waiting"
                DownloadInfo.Status.STOPPED, DownloadInfo.Status.FAILED -> "Fail"
                DownloadInfo.Status.FINISHED -> "Completed"
                else -> "Downloading"
            }
            showCheckBoxOrCancel(itemDownloadingBinding)
        }

        /**
         * Drops a finished or cancelled task from the shared list and from the selection.
         */
        fun removeFromList(downloadInfo: DownloadInfo) {
            (downloadingList as MutableList<DownloadInfo>).removeAll { it.id == downloadInfo.id }
            // Keeps the selection from holding an id whose row is gone.
            downloadIdList.remove(downloadInfo.id)
            // A full refresh, since every row after the removed one shifts position.
            notifyDataSetChanged()
        }
    }
}
