/*
 * A BaseAdapter that lists each resolution of an M3U8VideoDetails as a cell. Each cell shows the
 * height through the _p string resource, and the cell at selectedResolution gets a yellow border.
 * Every getView call starts a background thread that requests each ts segment URL, adds up the
 * Content-Length values and posts the size in megabytes to the cell on the main thread. getCount
 * reports 0 when the resolution list is null, so getItem is only asked for positions inside the
 * list.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.helpers.toPx
import com.belverio.downloader.model.M3U8VideoDetails
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DownloadResolutionAdapterM3U8(
    private val m3u8VideoDetails: M3U8VideoDetails,
    private val context: Context
) : BaseAdapter() {
    private lateinit var rowView: View
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView already had its background mutated when it was first inflated.
        val view = convertView ?: run {
            val layoutInflater = LayoutInflater.from(context)
            // mutate() gives each new cell its own background, so a stroke marks only that cell.
            layoutInflater.inflate(R.layout.item_download_quality, parent, false).apply { background.mutate() }
        }
        rowView = view
        // Both branches set a stroke because a recycled cell may still carry the yellow stroke
        // from an earlier position. When selectedResolution is null, every cell gets the default
        // colour.
        if (m3u8VideoDetails.selectedResolution == null || m3u8VideoDetails.selectedResolution != position) {
            val gradientDrawable = rowView.background as GradientDrawable
            gradientDrawable.setStroke(
                2.toPx(),
                ContextCompat.getColor(context, R.color.colorDownloadEdittext)
            )
        } else {
            val gradientDrawable = rowView.background as GradientDrawable
            gradientDrawable.setStroke(
                2.toPx(),
                ContextCompat.getColor(context, R.color.colorYellow)
            )
        }
        val lblQuality = rowView.findViewById<TextView>(R.id.lbl_download_quality)
        val lblFileSize = rowView.findViewById<TextView>(R.id.lbl_download_size)

        // The cast relies on getItem returning an entry of videoResolutionAndTsFile.
        val videoResolutionAndTsFile = getItem(position) as M3U8VideoDetails.VideoResolutionAndTsFile
        lblQuality.text = context.getString(R.string._p, videoResolutionAndTsFile.height)
        // Sum the sizes of all ts segments off the main thread, then show the total
        Thread {
            try {
                var totalFileSize: Long = 0
                videoResolutionAndTsFile.tsFileList?.forEach {
                    // Each segment is connected to only so that its Content-Length header can be
                    // read.
                    val tsFileSizeConnection = URL(it).openConnection()
                    val tsFileSize = tsFileSizeConnection.contentLength
                    (tsFileSizeConnection as? HttpURLConnection)?.disconnect()
                    totalFileSize += tsFileSize
                }
                // For example, 5,242,880 bytes becomes 5,242,880 / 1024 / 1024 = 5.0, which is
                // shown as "5.00MB". The decimal separator follows the default locale.
                val totalSize = totalFileSize / 1024.0 / 1024.0
                val readableSize = String.format("%.2fMB", totalSize)
                // The label is a View, so it must be updated on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    lblFileSize.text = readableSize
                }
            } catch (ignored: Exception) {
            }
        }.start()

        return rowView

    }

    override fun getItem(position: Int): Any {
        return m3u8VideoDetails.videoResolutionAndTsFile!![position]
    }

    /**
     * The position doubles as the id, so ids are not stable if the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int {
        return m3u8VideoDetails.videoResolutionAndTsFile?.size ?: 0
    }
}
