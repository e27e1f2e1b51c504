package com.belverio.downloader.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.databinding.ItemDownloadingBinding
import com.belverio.downloader.interfaces.OnItemCheckedListener

/**
 * The selection that DownloadingActivity drives on both of its lists, the Pump tasks and the HLS
 * queue. ID is what a ticked row is known by.
 */
abstract class DownloadingSelectionAdapter<ID, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val downloadIdList: MutableList<ID> = mutableListOf()
    @JvmField protected var showCheckBox = false
    @JvmField protected var allChecked = false
    @JvmField protected var onItemCheckedListener: OnItemCheckedListener? = null

    fun isShowCheckBox(): Boolean {
        return showCheckBox
    }

    fun setShowCheckBox(showCheckBox: Boolean) {
        this.showCheckBox = showCheckBox
    }

    /**
     * Ticks or unticks every row; unticking also empties the selection, as the title reads its size.
     */
    fun setAllChecked(allChecked: Boolean) {
        this.allChecked = allChecked
        if (!allChecked) {
            downloadIdList.clear()
        }
    }

    fun setOnItemCheckedListener(onItemCheckedListener: OnItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener
    }

    /** In selection mode a row shows its checkbox in place of its cancel button. */
    protected fun showCheckBoxOrCancel(itemDownloadingBinding: ItemDownloadingBinding) {
        if (showCheckBox) {
            itemDownloadingBinding.checkboxSelect.visibility = View.VISIBLE
            itemDownloadingBinding.imgCancelDownload.visibility = View.GONE
        } else {
            itemDownloadingBinding.checkboxSelect.visibility = View.GONE
            itemDownloadingBinding.imgCancelDownload.visibility = View.VISIBLE
        }
    }
}
