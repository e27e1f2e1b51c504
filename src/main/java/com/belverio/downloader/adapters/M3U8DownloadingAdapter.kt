/*
 * Lists queued HLS videos from a list backed by M3U8DownloadHelper's queue, linking each video to
 * its row by putting the view holder in the video's extraData. A checkbox tick adds or removes the
 * video's createTime in the inherited downloadIdList, so createTime is its selection id. Cancel
 * clicks go to M3U8CancelDownloadClickListener, showFail only relabels the row, and removeItem
 * takes a finished video out of the queue and the selection.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.databinding.ItemDownloadingBinding
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper
import com.belverio.downloader.model.M3U8VideoDetails

/**
 * Rows of the HLS queue. The list is a view over M3U8DownloadHelper's queue, so removals there
 * show after notifyDataSetChanged.
 */
class M3U8DownloadingAdapter(private val m3u8VideoDetailsList: MutableList<M3U8VideoDetails>, val context: Context) :
    DownloadingSelectionAdapter<Long, M3U8DownloadingAdapter.M3U8DownloadingViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): M3U8DownloadingViewHolder {
        val itemDownloadingBinding = DataBindingUtil.inflate<ItemDownloadingBinding>(LayoutInflater.from(context),
            R.layout.item_downloading, parent, false)
        return M3U8DownloadingViewHolder(itemDownloadingBinding)
    }

    override fun onBindViewHolder(holder: M3U8DownloadingViewHolder, position: Int) {
        holder.bind(m3u8VideoDetailsList[position])
        if (showCheckBox) {
            // With selection mode on, each rebind sets the box to allChecked, overriding ticks
            // made by hand.
            holder.itemDownloadingBinding.checkboxSelect.isChecked = allChecked
        }
    }

    override fun getItemCount(): Int {
        return m3u8VideoDetailsList.size
    }

    inner class M3U8DownloadingViewHolder(val itemDownloadingBinding: ItemDownloadingBinding) :
        RecyclerView.ViewHolder(itemDownloadingBinding.root) {
        val adapter = this@M3U8DownloadingAdapter
        lateinit var m3u8VideoDetails: M3U8VideoDetails

        init {
            itemDownloadingBinding.imgCancelDownload.setOnClickListener(M3U8CancelDownloadClickListener(this))
            itemDownloadingBinding.checkboxSelect.setOnClickListener {
                // A video with no createTime is never selected and the listener is not told,
                // though the box still toggles on screen.
                val createTime = m3u8VideoDetails.createTime ?: return@setOnClickListener
                if (itemDownloadingBinding.checkboxSelect.isChecked) {
                    downloadIdList.add(createTime)
                } else {
                    downloadIdList.remove(createTime)
                }
                onItemCheckedListener!!.onCheckBoxClick()
            }
        }

        /**
         * Also called by M3U8DownloadHelper on every segment of the video stored in extraData.
         */
        fun bind(m3u8VideoDetails: M3U8VideoDetails) {
            // A recycled holder must stop answering for the video it showed before.
            if (this::m3u8VideoDetails.isInitialized && this.m3u8VideoDetails !== m3u8VideoDetails && this.m3u8VideoDetails.extraData === this) {
                // Cleared only if still pointing here, keeping any link another holder has made
                // since.
                this.m3u8VideoDetails.extraData = null
            }
            this.m3u8VideoDetails = m3u8VideoDetails
            m3u8VideoDetails.extraData = this
            itemDownloadingBinding.lblDownloadingTitle.text = m3u8VideoDetails.videoTitle
            itemDownloadingBinding.progressDownloading.progress = m3u8VideoDetails.progress
            // Byte lengths shown in MB with two decimals; e.g. 1572864 of 3145728 bytes reads 1.50
            // MB / 3.00 MB.
            itemDownloadingBinding.lblDownloadingSize.text = String.format("%.2f MB / %.2f MB",
                m3u8VideoDetails.completedLength / 1024.0 / 1024.0, m3u8VideoDetails.totalLength / 1024.0 / 1024.0)
            // Two states only: any video not downloading shows Waiting, whatever its progress.
            itemDownloadingBinding.lblDownloadingStatus.text = if (m3u8VideoDetails.isDownloading) "Downloading" else "Waiting"
            showCheckBoxOrCancel(itemDownloadingBinding)
        }

        fun showFail() {
            // Only the label changes, and the next bind replaces it with Downloading or Waiting.
            itemDownloadingBinding.lblDownloadingStatus.text = "Fail"
        }

        /**
         * Called when the video has finished: it leaves the helper's queue, so the next one is
         * taken from the tail, and leaves the screen.
         */
        fun removeItem(m3u8VideoDetails: M3U8VideoDetails) {
            M3U8DownloadHelper.getInstance(context).removeFromList(m3u8VideoDetails)
            downloadIdList.remove(m3u8VideoDetails.createTime)
            // A full refresh, as the list changed through the helper and later rows shift.
            notifyDataSetChanged()
        }
    }
}
