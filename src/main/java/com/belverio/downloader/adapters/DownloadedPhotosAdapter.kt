/*
 * Shows downloaded photos as a RecyclerView list diffed by PhotosDiffUtils, sending each row's
 * more-option and checkbox clicks to listener objects that hold its view holder. The holder keeps
 * the Photo it was last bound to, which showPopUpMenu, shareImage, deleteImage and gotoWebsite all
 * read, so none of them may run before bind. Selection mode is driven from outside through
 * isShowCheckBox and downloadLocationList.
 */
package com.belverio.downloader.adapters

import android.content.Context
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
import com.belverio.downloader.databinding.ItemDownloadedPhotosBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.interfaces.OnNeedToChangeFragment
import com.belverio.downloader.model.Photo
import java.io.File
import java.lang.reflect.Field

/**
 * Recycler adapter for downloaded photos, modelled on DownloadedVideoAdapter; the row's clicks go
 * through the DownloadedPhotos*ClickListener classes.
 */
class DownloadedPhotosAdapter(private val context: Context) :
    ListAdapter<Photo, DownloadedPhotosAdapter.DownloadedPhotosViewHolder>(PhotosDiffUtils()) {

    /**
     * Shared by every adapter instance; while either is null, gotoWebsite skips that call.
     */
    companion object {
        var onHistoryBookmarkSelect: OnHistoryBookmarkSelect? = null
        var onNeedToChangeFragment: OnNeedToChangeFragment? = null
    }

    /**
     * Read only in bind, so a change shows on rows bound afterwards.
     */
    var isShowCheckBox = false
    var isAllChecked = false
    lateinit var onAdapterItemClick: OnAdapterItemClick
    lateinit var onItemCheckedListener: OnItemCheckedListener
    /**
     * Image paths of the ticked photos; bind ticks a row when its imagePath is in this list.
     */
    var downloadLocationList: MutableList<String?> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadedPhotosViewHolder {
        val itemDownloadedPhotosBinding = DataBindingUtil.inflate<ItemDownloadedPhotosBinding>(
            LayoutInflater.from(context),
            R.layout.item_downloaded_photos,
            parent,
            false
        )
        return DownloadedPhotosViewHolder(itemDownloadedPhotosBinding)
    }

    override fun onBindViewHolder(holder: DownloadedPhotosViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class DownloadedPhotosViewHolder(val itemDownloadedPhotosBinding: ItemDownloadedPhotosBinding) :
        RecyclerView.ViewHolder(itemDownloadedPhotosBinding.root) {

        val adapter: DownloadedPhotosAdapter = this@DownloadedPhotosAdapter
        /**
         * Set by bind; reading it before the first bind throws.
         */
        private lateinit var photo: Photo

        init {
            // Attached once per holder rather than on every bind; each listener gets the holder
            // itself, so it reaches whatever photo was bound last.
            itemDownloadedPhotosBinding.imgShowMoreOption.setOnClickListener(DownloadedPhotosShowMoreClickListener(this))
            itemDownloadedPhotosBinding.checkboxSelect.setOnClickListener(DownloadedPhotosCheckboxClickListener(this))
        }

        fun bind(photo: Photo) {
            this.photo = photo
            itemDownloadedPhotosBinding.photo = this.photo
            // In selection mode the checkbox takes the more-option button's place; e.g. with
            // isShowCheckBox true and this photo's imagePath in downloadLocationList, the box
            // shows ticked and the menu icon is gone.
            if (isShowCheckBox) {
                itemDownloadedPhotosBinding.checkboxSelect.visibility = View.VISIBLE
                // Checked when its path is selected; select-all fills the selection with every path.
                itemDownloadedPhotosBinding.checkboxSelect.isChecked = downloadLocationList.contains(photo.imagePath)
                itemDownloadedPhotosBinding.imgShowMoreOption.visibility = View.GONE
            } else {
                itemDownloadedPhotosBinding.checkboxSelect.visibility = View.GONE
                itemDownloadedPhotosBinding.imgShowMoreOption.visibility = View.VISIBLE
            }
        }

        fun showPopUpMenu() {
            val wrapper = ContextThemeWrapper(context, R.style.HomeMenuStyle)
            val popup = PopupMenu(wrapper, itemDownloadedPhotosBinding.imgShowMoreOption)
            popup.inflate(R.menu.downloaded_content_menu)
            popup.setOnMenuItemClickListener(DownloadedPhotosMenuItemClickListener(this))
            try {
                // Force the popup to show the menu item icons
                val fieldPopup: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                fieldPopup.isAccessible = true
                // Reads the private mPopup field and invokes its setForceShowIcon(true); if either
                // is not found the exception message is printed and the menu shows without icons.
                val mPopup = fieldPopup.get(popup)
                mPopup.javaClass
                    .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    .invoke(mPopup, true)
            } catch (e: Exception) {
                println(e.message)
            } finally {
                // In finally so the menu opens whether or not the icon step succeeded.
                popup.show()
            }
        }

        fun shareImage() {
            // From API 24 a content URI under the FileProvider authority is shared, as handing
            // another app a file URI can raise FileUriExposedException there; both branches need a
            // non-null imagePath.
            val imageUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, "com.belverio.downloader.fileprovider", File(photo.imagePath!!))
            } else {
                Uri.fromFile(File(photo.imagePath!!))
            }
            // The context must be an AppCompatActivity, or the cast throws.
            ShareCompat.IntentBuilder.from(context as AppCompatActivity)
                .setStream(imageUri)
                .setType("image/*")
                .setChooserTitle("Share image via")
                .startChooser()
        }

        fun deleteImage() {
            val confirmDeleteDialog = ConfirmDeleteDialog()
            // The dialog's button presses go to DownloadedPhotosDeleteClickListener, which gets
            // this holder; the dialog class's simple name is its fragment tag.
            confirmDeleteDialog.onButtonClick = DownloadedPhotosDeleteClickListener(this)
            confirmDeleteDialog.show(
                (context as AppCompatActivity).supportFragmentManager,
                confirmDeleteDialog.javaClass.simpleName
            )
        }

        fun gotoWebsite() {
            // Throws if the photo has no source link, but only when the listener is set.
            onHistoryBookmarkSelect?.onSelect(photo.imageSourceLink!!)
            onNeedToChangeFragment?.changeFragment()
        }
    }
}
