/*
 * Lists downloaded videos, binding each row to a Video and turning row actions into calls on
 * callbacks the owner supplies. Tapping a row opens VideoActivity at that position, and the
 * more-options popup shares the video, deletes it after confirmation, or goes to its source
 * website. When isShowCheckBox is on, rows show checkboxes instead, and each toggle edits
 * downloadLocationList and then notifies onItemCheckedListener.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.VideoActivity
import com.belverio.downloader.databinding.ItemDownloadedVideoBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.interfaces.OnNeedToChangeFragment
import com.belverio.downloader.model.Video
import java.io.File
import java.lang.reflect.Field

class DownloadedVideoAdapter(private val context: Context) :
    ListAdapter<Video, DownloadedVideoAdapter.DownloadedVideoViewHolder>(
        VideoDiffUtils()
    ) {

    /**
     * These are shared by every adapter instance; when they are null, the website menu action does
     * nothing.
     */
    companion object {
        var onHistoryBookmarkSelect: OnHistoryBookmarkSelect? = null
        var onNeedToChangeFragment: OnNeedToChangeFragment? = null
    }

    /**
     * Only bind reads this, so a change appears on a row only after that row is rebound.
     */
    var isShowCheckBox = false
    var isAllChecked = false
    /**
     * Both must be assigned before a delete is confirmed or a checkbox is clicked, otherwise the
     * lateinit access throws.
     */
    lateinit var onAdapterItemClick: OnAdapterItemClick
    lateinit var onItemCheckedListener: OnItemCheckedListener
    /**
     * Holds the paths of checked rows; bind shows a row checked when its path is here.
     */
    var downloadLocationList: MutableList<String?> = mutableListOf()
    /**
     * This list is handed to VideoActivity when a row is tapped, and the tapped adapter position
     * indexes into it, so it must hold the same videos in the same order as the displayed list.
     */
    var videoList: MutableList<Video> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DownloadedVideoViewHolder {

        val itemDownloadedVideoBinding = DataBindingUtil.inflate<ItemDownloadedVideoBinding>(
            LayoutInflater.from(context),
            R.layout.item_downloaded_video,
            parent,
            false
        )

        return DownloadedVideoViewHolder(itemDownloadedVideoBinding)
    }

    override fun onBindViewHolder(holder: DownloadedVideoViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class DownloadedVideoViewHolder(val itemDownloadedVideoBinding: ItemDownloadedVideoBinding) :
        RecyclerView.ViewHolder(itemDownloadedVideoBinding.root) {


        /**
         * Each bind sets this, and the share and website actions read it, so they act on the video
         * last bound to this row.
         */
        private lateinit var video: Video

        init {
            itemDownloadedVideoBinding.root.setOnClickListener {
                // Static fields carry the index and the list to VideoActivity; the position is
                // read at tap time, so it reflects any moves made since binding.
                VideoActivity.currentVideoIndex = adapterPosition
                VideoActivity.videoList = videoList
                val intent = Intent(context, VideoActivity::class.java)
                context.startActivity(intent)
            }

            itemDownloadedVideoBinding.imgShowMoreOption.setOnClickListener { showPopUpMenu() }

            // The click has already toggled the checkbox, so isChecked is the new state; a null
            // path is added or removed like any other value.
            itemDownloadedVideoBinding.checkboxSelect.setOnClickListener {
                if (itemDownloadedVideoBinding.checkboxSelect.isChecked) {
                    downloadLocationList.add(itemDownloadedVideoBinding.video?.videoPath)
                } else {
                    downloadLocationList.remove(itemDownloadedVideoBinding.video?.videoPath)
                }
                onItemCheckedListener.onCheckBoxClick()
            }
        }

        fun bind(video: Video) {
            this.video = video
            itemDownloadedVideoBinding.video = this.video
            // With checkboxes shown, a row is checked when its path is in downloadLocationList,
            // which select-all fills with every path.
            if (isShowCheckBox) {
                itemDownloadedVideoBinding.checkboxSelect.visibility = View.VISIBLE
                itemDownloadedVideoBinding.checkboxSelect.isChecked = downloadLocationList.contains(video.videoPath)
                itemDownloadedVideoBinding.imgShowMoreOption.visibility = View.GONE
            } else {
                itemDownloadedVideoBinding.checkboxSelect.visibility = View.GONE
                itemDownloadedVideoBinding.imgShowMoreOption.visibility = View.VISIBLE
            }
        }

        /**
         * Returns true for every id, which marks the click as handled even for unknown items.
         */
        private val menuItemClickListener = PopupMenu.OnMenuItemClickListener {
            when (it?.itemId) {
                R.id.actionShare -> shareVideo()
                R.id.actionDelete -> deleteVideo()
                R.id.actionGotoWebsite -> gotoWebsite()
            }
            true
        }

        private fun showPopUpMenu() {
            val wrapper = ContextThemeWrapper(context, R.style.HomeMenuStyle)
            val popup = PopupMenu(wrapper, itemDownloadedVideoBinding.imgShowMoreOption)
            popup.inflate(R.menu.downloaded_content_menu)
            popup.setOnMenuItemClickListener(menuItemClickListener)
            try {
                // Force the popup to show the menu item icons
                val fieldPopup: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                fieldPopup.isAccessible = true
                val mPopup = fieldPopup.get(popup)
                mPopup.javaClass
                    .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    .invoke(mPopup, true)
            } catch (e: Exception) {
                // A failed reflective lookup or call is only printed; finally still shows the
                // popup, just without forced icons.
                println(e.message)
            } finally {
                popup.show()
            }
        }

        private fun shareVideo() {
            val videoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, "com.belverio.downloader.fileprovider", File(video.videoPath!!))
            } else {
                Uri.fromFile(File(video.videoPath!!))
            }
            // The adapter's context must be an AppCompatActivity; any other Context makes this
            // cast throw.
            ShareCompat.IntentBuilder.from(context as AppCompatActivity)
                .setStream(videoUri)
                .setType("video/*")
                .setChooserTitle("Share video via")
                .startChooser()
        }

        private fun deleteVideo() {
            val confirmDeleteDialog = ConfirmDeleteDialog()
            confirmDeleteDialog.onButtonClick = (object : ConfirmDeleteDialog.OnButtonClick {
                override fun onDeleteClick() {
                    // adapterPosition is read when the delete is confirmed, not when the dialog
                    // opened.
                    onAdapterItemClick.onClick(adapterPosition)
                }

                override fun onCancelClick() {}
            })
            confirmDeleteDialog.show(
                (context as AppCompatActivity).supportFragmentManager,
                confirmDeleteDialog.javaClass.simpleName
            )
        }

        private fun gotoWebsite() {
            // This throws if the video has no source link; the link is passed on before the
            // fragment switch is requested.
            onHistoryBookmarkSelect?.onSelect(video.videoSourceLink!!)
            onNeedToChangeFragment?.changeFragment()
        }

    }
}
