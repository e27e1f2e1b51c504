/*
 * Answers a click on a downloading task's cancel control by showing a confirmation dialog wired to
 * that row's holder.
 */
package com.belverio.downloader.adapters

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belverio.downloader.dialogs.ConfirmCancelDownloadDialog

class DownloadingTaskCancelClickListener(private val holder: DownloadingTaskAdapter.DownloadingTaskViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = ConfirmCancelDownloadDialog()
        dialog.onButtonClick = DownloadingTaskCancelButtonClick(holder)

        // The cast needs the adapter's context to be an AppCompatActivity.
        dialog.show(
            (holder.adapter.context as AppCompatActivity).supportFragmentManager,
            dialog.javaClass.simpleName
        )
    }
}
