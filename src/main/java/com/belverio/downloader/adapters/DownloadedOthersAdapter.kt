/*
 * Shows downloaded non-video files (OtherModel) in a RecyclerView and lets the user act on each
 * row: a tap installs APK/XAPK files or plays MP3s in a dialog, and a popup menu offers share,
 * delete and go-to-source. onCreateViewHolder inflates a data-bound row, and onBindViewHolder
 * passes the item to bind, which also switches the row into selection mode. In selection mode,
 * checkbox clicks add or remove the row's path in downloadLocationList and then notify
 * onItemCheckedListener. The host must assign onItemCheckedListener and onAdapterItemClick before
 * rows are clicked, and set isShowCheckBox before rows rebind.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.databinding.ItemDownloadedOthersBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.PlayingSongDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.interfaces.OnNeedToChangeFragment
import com.belverio.downloader.model.OtherModel
import java.io.File

class DownloadedOthersAdapter(private val context: Context) : ListAdapter<OtherModel,DownloadedOthersAdapter.DownloadedOtherViewHolder>(OthersDiffUtils()) {

    /**
     * Called with the row position only after a delete is confirmed. The host does the actual
     * removal, and reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onAdapterItemClick : OnAdapterItemClick
    /**
     * Only bind reads this flag, so toggling it changes visible rows only after they are rebound.
     */
    var isShowCheckBox = false
    lateinit var onItemCheckedListener: OnItemCheckedListener
    var isAllChecked = false
    /**
     * Holds the paths of the checked rows. The entries are nullable because othersPath is
     * nullable, and remove drops only the first matching entry.
     */
    var downloadLocationList = mutableListOf<String?>()

    companion object{
        // These listeners live on the companion, so every adapter instance shares them.
        // gotoWebsite calls them through safe calls, so leaving them null turns that action into a
        // no-op.
        var onNeedToChangeFragment : OnNeedToChangeFragment? = null
        var onHistoryBookmarkSelect: OnHistoryBookmarkSelect? = null
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadedOtherViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        val itemDownloadedOtherBinding = DataBindingUtil.inflate<ItemDownloadedOthersBinding>(LayoutInflater.from(context), R.layout.item_downloaded_others,parent,false)
        return DownloadedOtherViewHolder(itemDownloadedOtherBinding)
    }


    override fun onBindViewHolder(holder: DownloadedOtherViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class DownloadedOtherViewHolder(private val itemDownloadedOthersBinding: ItemDownloadedOthersBinding) : RecyclerView.ViewHolder(itemDownloadedOthersBinding.root){

        /**
         * Set in bind, so every click handler reads the item currently bound to this recycled
         * holder.
         */
        private lateinit var otherModel: OtherModel


        init {
            itemDownloadedOthersBinding.root.setOnClickListener {
                performClickOperation()
            }

            itemDownloadedOthersBinding.imgShowMoreOption.setOnClickListener {
                showPopUpMenu()
            }

            // The checkbox state has already toggled when this listener runs, so isChecked gives
            // the new state.
            itemDownloadedOthersBinding.checkboxSelect.setOnClickListener {
                if (itemDownloadedOthersBinding.checkboxSelect.isChecked){
                    downloadLocationList.add(itemDownloadedOthersBinding.otherModel?.othersPath)
                }
                else{
                    downloadLocationList.remove(itemDownloadedOthersBinding.otherModel?.othersPath)
                }

                onItemCheckedListener.onCheckBoxClick()
            }

        }




        fun bind(otherModel: OtherModel){
            this.otherModel = otherModel
            itemDownloadedOthersBinding.otherModel = otherModel
            if (this@DownloadedOthersAdapter.isShowCheckBox){
                itemDownloadedOthersBinding.checkboxSelect.visibility = View.VISIBLE
                // With checkboxes shown, a rebound row is checked when its path is in
                // downloadLocationList, which select-all fills with every path.
                itemDownloadedOthersBinding.checkboxSelect.isChecked = downloadLocationList.contains(otherModel.othersPath)
                // Selection mode hides the per-row menu, so delete and share cannot run while
                // items are being checked.
                itemDownloadedOthersBinding.imgShowMoreOption.visibility = View.GONE
            }else{
                itemDownloadedOthersBinding.checkboxSelect.visibility = View.GONE
                itemDownloadedOthersBinding.imgShowMoreOption.visibility = View.VISIBLE
            }
        }

        internal fun performClickOperation(){
            // This is a substring test on the whole path, not an extension test. For example,
            // "a.apk.mp3" installs because the APK check comes first, and any other file type does
            // nothing. A null path throws.
            if (otherModel.othersPath!!.contains(".apk") || otherModel.othersPath!!.contains(".xapk")) {
                installPackage()
            } else if (otherModel.othersPath!!.contains(".mp3")) {
                playSong()
            }
        }

        private fun installPackage() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Install a package.
                val outputFileUri = FileProvider.getUriForFile(
                    context,
                    "com.belverio.downloader.fileprovider",
                    File(otherModel.othersPath!!)
                )
                val openFileIntent = Intent(Intent.ACTION_VIEW)
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                openFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Tells the package installer that the request comes from a known source.
                openFileIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                openFileIntent.data = outputFileUri
                // Failures such as a missing handler activity are swallowed here, so the tap does
                // nothing.
                try {
                    context.startActivity(openFileIntent)
                } catch (e: Exception) {
                }
            } else {
                // Before N a raw file URI works, and the APK MIME type routes the intent to the
                // installer. There is no try block here, so a missing handler throws.
                val openFileIntent = Intent(Intent.ACTION_VIEW)
                openFileIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                openFileIntent.setDataAndType(
                    Uri.fromFile(File(otherModel.othersPath!!)),
                    "application/vnd.android.package-archive"
                )
                context.startActivity(openFileIntent)
            }
        }

        private fun playSong(){
            val bundle = Bundle()
            // The dialog reads the whole model back from its arguments under the "song_data" key.
            bundle.putSerializable("song_data",otherModel)
            val playingSongDialog = PlayingSongDialog()
            playingSongDialog.arguments = bundle
            // The cast requires the adapter's context to be a FragmentActivity, otherwise it
            // throws ClassCastException.
            playingSongDialog.show((context as FragmentActivity).supportFragmentManager,playingSongDialog.javaClass.simpleName)
        }

        //it will show the pop up menu over the more-option view
        internal fun showPopUpMenu(){
            val wrapper = ContextThemeWrapper(context,R.style.HomeMenuStyle)
            val popupMenu = PopupMenu(wrapper,itemDownloadedOthersBinding.imgShowMoreOption)
            popupMenu.inflate(R.menu.downloaded_content_menu)
            popupMenu.setOnMenuItemClickListener(menuItemClickListener)
            try {
                // Reflection reaches PopupMenu's private helper to force icons to show. If the
                // field or method is missing, the error is printed and finally still shows the
                // menu without icons.
                val fieldPopup = PopupMenu::class.java.getDeclaredField("mPopup")
                fieldPopup.setAccessible(true)
                val menuHelper = fieldPopup.get(popupMenu)
                val setForceIcons = menuHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                setForceIcons.invoke(menuHelper,true)
            }catch (e : Exception){
                println(e.message)
            }finally {
                popupMenu.show()
            }
        }

        /**
         * Returns true for every item, so the menu treats each click as handled.
         */
        private val menuItemClickListener = PopupMenu.OnMenuItemClickListener { item ->
            when(item?.itemId){
                R.id.actionShare -> shareOther()
                R.id.actionDelete -> deleteOther()
                R.id.actionGotoWebsite -> gotoWebsite()
            }
            true
        }

        internal fun shareOther(){
            // The URI is chosen the same way as in installPackage, for the same reason.
            val outputFileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context,
                    "com.belverio.downloader.fileprovider",
                    File(otherModel.othersPath!!)
                )
            } else {
                Uri.fromFile(File(otherModel.othersPath!!))
            }
            ShareCompat.IntentBuilder.from((context as AppCompatActivity)).setStream(outputFileUri)
                .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(otherModel.othersPath!!).extension) ?: "*/*")
                .setChooserTitle("Share via")
                .startChooser()
        }

        internal fun deleteOther(){
            val confirmDeleteDialog = ConfirmDeleteDialog()
            confirmDeleteDialog.onButtonClick = (object : ConfirmDeleteDialog.OnButtonClick{
                override fun onDeleteClick() {
                    // adapterPosition is read when the button is pressed, not when the dialog
                    // opened. If the row was removed in the meantime, it can be
                    // RecyclerView.NO_POSITION (-1).
                    onAdapterItemClick.onClick(adapterPosition)
                }

                override fun onCancelClick() {
                    //Do nothing
                }
            })
            // The cast requires the adapter's context to be an AppCompatActivity, otherwise it
            // throws ClassCastException.
            confirmDeleteDialog.show((context as AppCompatActivity).supportFragmentManager,confirmDeleteDialog.javaClass.simpleName)
        }

        internal fun gotoWebsite(){
            // The argument, including the !! check, is evaluated only when the listener is
            // non-null. The source location is handed over before the fragment change is
            // requested.
            onHistoryBookmarkSelect?.onSelect(otherModel.othersSourceLocation!!)
            onNeedToChangeFragment?.changeFragment()
        }

    }
}
