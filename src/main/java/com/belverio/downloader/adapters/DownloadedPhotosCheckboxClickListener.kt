/*
 * Keeps the photo adapter's selection list in step with a row's checkbox.
 */
package com.belverio.downloader.adapters

import android.view.View

class DownloadedPhotosCheckboxClickListener(private val holder: DownloadedPhotosAdapter.DownloadedPhotosViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // The click has already toggled the checkbox, so isChecked is the new state: add the bound
        // image path when checked, remove it otherwise, then notify the adapter.
        if (holder.itemDownloadedPhotosBinding.checkboxSelect.isChecked) {
            holder.adapter.downloadLocationList.add(holder.itemDownloadedPhotosBinding.photo?.imagePath)
        } else {
            holder.adapter.downloadLocationList.remove(holder.itemDownloadedPhotosBinding.photo?.imagePath)
        }

        holder.adapter.onItemCheckedListener.onCheckBoxClick()
    }
}
