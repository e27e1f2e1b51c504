/*
 * Lists a video's available resolutions as selectable rows, reading both the list and the selected
 * index from the shared DownloadVideoData. Each row gets a height label (or the file extension), a
 * stroke marking whether it is the selected resolution, and a size label filled in later. The size
 * comes from a network request on a separate thread, whose result is posted back to the main
 * thread.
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
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DownloadResolutionAdapterSimple(private val vimeoVideo: DownloadVideoData, private val context: Context) : BaseAdapter() {
    
    /**
     * Holds whichever row getView produced most recently; it is overwritten on every call.
     */
    private var rowView: View? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // mutate() gives each new cell its own background, so a stroke marks only that cell.
        rowView = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_download_quality, parent, false).apply { background.mutate() }

        // selectedResolution is compared with the row index, so it must be an index into
        // videoResolution. The stroke is set on every call, so a reused row drops its old
        // highlight.
        if (vimeoVideo.selectedResolution == position) {
            (rowView!!.background as GradientDrawable).setStroke(2.toPx(), ContextCompat.getColor(context, R.color.colorYellow))
        } else {
            (rowView!!.background as GradientDrawable).setStroke(2.toPx(), ContextCompat.getColor(context, R.color.colorDownloadEdittext))
        }

        val lblDownloadQuality = rowView!!.findViewById<TextView>(R.id.lbl_download_quality)
        val lblDownloadSize = rowView!!.findViewById<TextView>(R.id.lbl_download_size)

        val resolution = getItem(position) as VideoResolution

        // A resolution without a height is labelled by the video's extension instead of a "p"
        // value.
        if(resolution.height == null) {
            lblDownloadQuality.text = vimeoVideo.extension
        } else {
            lblDownloadQuality.text = context.getString(R.string._p, resolution.height)
        }

        // fetch the file size in the background and show it in MB
        val url = URL(resolution.videoLink)
        // Android does not allow network access on the main thread, hence the separate thread.
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    val urlConnection = url.openConnection()
                    urlConnection.connect()
                    val totalFileSize = urlConnection.contentLength.toDouble()
                    // contentLength is -1 when the server sends no length, and the size label is
                    // then left as it was.
                    if (totalFileSize < 0)
                        return

                    // For example, 5242880 bytes becomes 5.0 and is shown as "5.00MB".
                    val mb = totalFileSize / 1024 / 1024
                    val mbString = String.format("%.2fMB", mb)
                    // Views may only be changed on the main thread.
                    GlobalScope.launch(Dispatchers.Main) { lblDownloadSize.text = mbString }

                } catch (e: Exception) {
                    // size stays unknown when it can't be fetched
                }

            }
        })
        thread.start()

        return rowView!!
    }

    override fun getItem(position: Int): Any {

        // Requires videoResolution to be non-null, as getCount does.
        return vimeoVideo.videoResolution!![position]

    }

    override fun getCount(): Int {
        return vimeoVideo.videoResolution!!.size
    }

    override fun getItemId(position: Int): Long {
        // The row index also serves as the item id.
        return position.toLong()
    }

}
