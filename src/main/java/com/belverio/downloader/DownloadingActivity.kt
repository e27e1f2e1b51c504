/*
 * Shows the downloads still in progress in one list. The list is backed either by the M3U8
 * helper's queue, when that helper is downloading, or by Pump's unfinished tasks; the
 * isM3U8Download flag set in showDownloadingList decides which, and every later branch follows it.
 * A popup menu offers pause all, resume all and batch delete. Batch delete switches the screen
 * into a selection mode with row checkboxes, a select-all box and a delete icon, and the selected
 * ids live in the active adapter's downloadIdList. Confirming the dialog runs performDelete, which
 * removes the selected items and then calls onBackPressed to leave selection mode.
 */
package com.belverio.downloader

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import com.belverio.downloader.adapters.DownloadingTaskAdapter
import com.belverio.downloader.adapters.M3U8DownloadingAdapter
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.DeleteThisTaskDialog
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.interfaces.OnItemCheckedListener

/**
 * All clicks go through one onClick, which compares the clicked view with freshly looked-up views.
 * The popup-row branches read downloadingMenuPopUpView, and only popup rows reach them, so that
 * field is already set by showMoreDownloadingOption by then.
 */
class DownloadingActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Rebuilt each time the menu opens, so these always refer to the latest popup.
     */
    private lateinit var downloadingMenuPopUpView: View
    private lateinit var downloadingMenuPopUpWindow: PopupWindow
    /**
     * Unfinished Pump tasks; stays empty in M3U8 mode.
     */
    private var downloadingList : List<DownloadInfo> = emptyList()
    /**
     * Only one of the two lateinit adapters is ever created, depending on the mode, so any code
     * touching one must sit behind an isM3U8Download check.
     */
    private lateinit var downloadingTaskAdapter: DownloadingTaskAdapter
    private var isM3U8Download : Boolean = false
    private lateinit var m3U8DownloadingAdapter: M3U8DownloadingAdapter

    /**
     * The adapter calls this when a row checkbox toggles; it reads the selection size to refresh
     * the title, e.g. three checked ids give the _selected string with 3.
     */
    private val onItemCheckedListener = object : OnItemCheckedListener{
        override fun onCheckBoxClick() {
            val selectedCount = downloadingTaskAdapter.downloadIdList.size
            findViewById<TextView>(R.id.lblDownloadingTitle).text = getString(R.string._selected, selectedCount)

        }
    }

    private val onItemCheckedListenerM3U8 = object : OnItemCheckedListener{
        override fun onCheckBoxClick() {
            val selectedCount = m3U8DownloadingAdapter.downloadIdList.size
            findViewById<TextView>(R.id.lblDownloadingTitle).text = getString(R.string._selected, selectedCount)
        }
    }


    /**
     * Listeners are attached before the list is built; neither step depends on the other's result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloading)
        setListeners()
        showDownloadingList()
    }

    override fun onClick(view: View?) {
        // View does not override equals, so these comparisons match only the very same view
        // instance.
        if (view == findViewById<ImageView>(R.id.imgBack)){
            finish()
        }else if (view == findViewById<ImageView>(R.id.imgMoreDownloading)){
            showMoreDownloadingOption()
        } else if (view == findViewById<CheckBox>(R.id.checkboxAll)){
            // The selection is cleared first, so unchecking leaves it empty and checking never
            // adds an id twice.
            if(isM3U8Download) {
                m3U8DownloadingAdapter.downloadIdList.clear()
                if (findViewById<CheckBox>(R.id.checkboxAll).isChecked) {
                    // In M3U8 mode "select all" adds the createTime of every queued item; the !!
                    // throws if one is null.
                    m3U8DownloadingAdapter.downloadIdList.addAll(M3U8DownloadHelper.getInstance(this).m3u8VideoDetailsList.map { it.createTime!! })
                }
                // Rows are forced to show checkboxes and all take the state of the select-all box
                // before the redraw.
                m3U8DownloadingAdapter.setShowCheckBox(true)
                m3U8DownloadingAdapter.setAllChecked(findViewById<CheckBox>(R.id.checkboxAll).isChecked)
                m3U8DownloadingAdapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.lblDownloadingTitle).text =
                    getString(R.string._selected, m3U8DownloadingAdapter.downloadIdList.size)

            } else {
                //select all item
                downloadingTaskAdapter.downloadIdList.clear()
                if (findViewById<CheckBox>(R.id.checkboxAll).isChecked) {
                    // Every unfinished task id is added, e.g. three tasks with ids a, b and c give
                    // a selection of 3 and a title count of 3.
                    for (downloadInfo in downloadingList) {
                        downloadingTaskAdapter.downloadIdList.add(downloadInfo.id)
                    }
                }
                downloadingTaskAdapter.setShowCheckBox(true)
                downloadingTaskAdapter.setAllChecked(findViewById<CheckBox>(R.id.checkboxAll).isChecked)
                downloadingTaskAdapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.lblDownloadingTitle).text =
                    getString(R.string._selected, downloadingTaskAdapter.downloadIdList.size)

            }
        } else if (view == findViewById<ImageView>(R.id.imgDelete)){
            if(isM3U8Download){
                showConfirmDeleteDialogForM3U8()
            } else {
                showConfirmDeleteDialog()
            }

        } else if (view == downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relPauseAll)){
            // In M3U8 mode the popup stays open and there is no empty check; the helper's own
            // state decides what pausing does.
            if(isM3U8Download){
                M3U8DownloadHelper.getInstance(this).cancelDownloadThread()
            } else {
                // An empty list returns before dismiss, so the popup stays on screen.
                if(downloadingList.isEmpty()){
                    return
                }
                pauseAllDownload()
                downloadingMenuPopUpWindow.dismiss()
            }

        } else if (view == downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relResumeAll)){
            // In M3U8 mode "resume all" starts the current item again if "pause all" stopped it; a
            // running one keeps running.
            if(isM3U8Download){
                M3U8DownloadHelper.getInstance(this).resumeDownload()
            } else {
                if(downloadingList.isEmpty()){
                    return
                }
                resumeAllDownload()
                downloadingMenuPopUpWindow.dismiss()
            }

        } else if (view == downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relDeleteBatch)){
            // Both modes end in prepareForDelete, which dismisses the popup itself; only the Pump
            // mode checks for an empty list first.
            if(isM3U8Download){
                prepareForDelete()

            } else {
                if(downloadingList.isEmpty()){
                    return
                }
                prepareForDelete()
            }

        }
    }

    /**
     * Popup rows are not wired here; they get this listener when the popup is inflated.
     */
    private fun setListeners(){
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgMoreDownloading).setOnClickListener(this)
        findViewById<CheckBox>(R.id.checkboxAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener(this)
    }

    /**
     * The mode is chosen once, when the screen is created. If the helper starts or stops
     * downloading later, the screen does not change mode until it is created again.
     */
    private fun showDownloadingList(){
        if(M3U8DownloadHelper.getInstance(this).isDownloading()){
            // reversed view over the helper's list, so removals there show up in the adapter
            m3U8DownloadingAdapter = M3U8DownloadingAdapter(M3U8DownloadHelper.getInstance(this).m3u8VideoDetailsList.asReversed(), this@DownloadingActivity)
            m3U8DownloadingAdapter.setOnItemCheckedListener(onItemCheckedListenerM3U8)
            findViewById<RecyclerView>(R.id.recyclerDownloading).adapter = m3U8DownloadingAdapter
            isM3U8Download = true
            return
        }
        // filter builds a new list, so a task that finishes later keeps its row until the screen
        // is rebuilt.
        downloadingList = Pump.getDownloadingList().filter { it.status != DownloadInfo.Status.FINISHED }
        downloadingTaskAdapter = DownloadingTaskAdapter(downloadingList, this@DownloadingActivity)
        downloadingTaskAdapter.setOnItemCheckedListener(onItemCheckedListener)
        findViewById<RecyclerView>(R.id.recyclerDownloading).adapter = downloadingTaskAdapter
    }

    private fun showMoreDownloadingOption(){
        // The popup is inflated again on each open, so its row listeners are attached every time.
        downloadingMenuPopUpView = LayoutInflater.from(this).inflate(R.layout.layout_downloading_popup, null, false)
        downloadingMenuPopUpWindow = PopupWindow(downloadingMenuPopUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Lets a touch outside the popup dismiss it.
        downloadingMenuPopUpWindow.isOutsideTouchable = true
        downloadingMenuPopUpWindow.showAsDropDown(findViewById<ImageView>(R.id.imgMoreDownloading))
        downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relPauseAll).setOnClickListener(this)
        downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relResumeAll).setOnClickListener(this)
        downloadingMenuPopUpView.findViewById<RelativeLayout>(R.id.relDeleteBatch).setOnClickListener(this)
        // The popup is tinted when there is nothing to act on: in M3U8 mode when the helper is not
        // downloading, otherwise when the Pump list is empty.
        if(isM3U8Download){
            if(!M3U8DownloadHelper.getInstance(this).isDownloading()){
                downloadingMenuPopUpView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#E0E0DE"))

            }
        } else if(downloadingList.isEmpty()){
            downloadingMenuPopUpView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#E0E0DE"))

        }
    }

    /**
     * The header is reset to its normal look first. If checkboxes are showing, the first press
     * only leaves selection mode, and a second press finishes the activity. performDelete and an
     * empty delete also use this to leave selection mode.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
        findViewById<ImageView>(R.id.imgMoreDownloading).visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.checkboxAll).visibility = View.GONE
        findViewById<TextView>(R.id.lblDownloadingTitle).text = getString(R.string.downloading)
        if(isM3U8Download){
            if(m3U8DownloadingAdapter.isShowCheckBox()) {
                m3U8DownloadingAdapter.setShowCheckBox(false)
                m3U8DownloadingAdapter.notifyDataSetChanged()
            } else {
                finish()
            }

        } else {
            if (downloadingTaskAdapter.isShowCheckBox()) {
                downloadingTaskAdapter.setShowCheckBox(false)
                downloadingTaskAdapter.notifyDataSetChanged()
            } else {
                finish()
            }
        }
    }

    /**
     * Pauses each task by id, then redraws so the rows show their new status. onClick handles M3U8
     * mode itself, so only the Pump branch is reached from there.
     */
    private fun pauseAllDownload(){
        if(isM3U8Download){
            M3U8DownloadHelper.getInstance(this).cancelDownloadThread()
        }else {
            for (downloadInfo in downloadingList) {
                Pump.pause(downloadInfo.id)
            }
            downloadingTaskAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Same pattern as pauseAllDownload: the helper resumes in M3U8 mode, otherwise each Pump task
     * resumes by id.
     */
    private fun resumeAllDownload(){
        if(isM3U8Download){
            M3U8DownloadHelper.getInstance(this).resumeDownload()
            return

        }
        for(downloadInfo in downloadingList){
            Pump.resume(downloadInfo.id)
        }
        downloadingTaskAdapter.notifyDataSetChanged()
    }

    /**
     * Called only from a popup row, so the window is set when dismiss runs. setAllChecked(false)
     * starts every row unchecked, but downloadIdList is not cleared here, so the title shows
     * however many ids it still holds.
     */
    private fun prepareForDelete(){
        downloadingMenuPopUpWindow.dismiss()
        findViewById<ImageView>(R.id.imgMoreDownloading).visibility = View.GONE
        findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.checkboxAll).visibility = View.VISIBLE
        if(isM3U8Download){
            m3U8DownloadingAdapter.setShowCheckBox(true)
            m3U8DownloadingAdapter.setAllChecked(false)
            m3U8DownloadingAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.lblDownloadingTitle).text = getString(R.string._selected, m3U8DownloadingAdapter.downloadIdList.size)

        } else {
            downloadingTaskAdapter.setShowCheckBox(true)
            downloadingTaskAdapter.setAllChecked(false)
            downloadingTaskAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.lblDownloadingTitle).text = getString(R.string._selected, downloadingTaskAdapter.downloadIdList.size)
        }
    }

    /**
     * With nothing selected, no dialog opens and the screen just leaves selection mode.
     */
    private fun showConfirmDeleteDialog(){
        //Show delete dialog
        if (downloadingTaskAdapter.downloadIdList.isEmpty()){
            onBackPressed()
            return
        }

        // The dialog gets "this" for one task and the count otherwise, e.g. 4 selected gives "4"
        // under the selected_task key.
        val task : String =  if (downloadingTaskAdapter.downloadIdList.size == 1){
            "this"
        } else {
            downloadingTaskAdapter.downloadIdList.size.toString()
        }

        val deleteThisTask = DeleteThisTaskDialog()
        val bundle = Bundle()
        bundle.putString("selected_task", task)
        deleteThisTask.arguments = bundle
        // Cancel does nothing, so the screen stays in selection mode with the same ticks.
        val onButtonClick : ConfirmDeleteDialog.OnButtonClick = object : ConfirmDeleteDialog.OnButtonClick{
            override fun onDeleteClick() {
                //User confirm delete
                performDelete()
            }

            override fun onCancelClick() {
                //User cancel delete
            }

        }
        deleteThisTask.onButtonClick = onButtonClick
        // The dialog is shown under its class's simple name as the fragment tag.
        deleteThisTask.show(supportFragmentManager, deleteThisTask.javaClass.simpleName)
    }

    /**
     * The guard checks only whether the helper is downloading, not the selection, so an empty
     * selection still opens the dialog with "0".
     */
    private fun showConfirmDeleteDialogForM3U8(){
        //Show delete dialog
        if(!M3U8DownloadHelper.getInstance(this).isDownloading()){
            onBackPressed()
            return
        }

        val task : String =  if (m3U8DownloadingAdapter.downloadIdList.size == 1){
            "this"
        } else {
            m3U8DownloadingAdapter.downloadIdList.size.toString()
        }

        val deleteThisTask = DeleteThisTaskDialog()
        val bundle = Bundle()
        bundle.putString("selected_task", task)
        deleteThisTask.arguments = bundle
        val onButtonClick : ConfirmDeleteDialog.OnButtonClick = object : ConfirmDeleteDialog.OnButtonClick{
            override fun onDeleteClick() {
                //User confirm delete
                performDelete()
            }

            override fun onCancelClick() {
                //User cancel delete
            }

        }
        deleteThisTask.onButtonClick = onButtonClick
        deleteThisTask.show(supportFragmentManager, deleteThisTask.javaClass.simpleName)
    }

    /**
     * Runs only after the user confirms in the dialog. It deletes every selected id in the active
     * mode, redraws and leaves selection mode.
     */
    private fun performDelete(){
        //Delete here
        if(isM3U8Download){
            // In M3U8 mode the ids are createTime values. Each one is matched against the helper's
            // queue, and the matching item is removed there; the adapter sees the removal through
            // its reversed view.
            for(id in m3U8DownloadingAdapter.downloadIdList){
                val idLong : Long = id.toLong()
                M3U8DownloadHelper.getInstance(this).apply {
                    val targetCurrent = m3u8VideoDetailsList.find { it.createTime == idLong }
                    //Process of removing current download itme from list
                    targetCurrent?.let { m3u8VideoDetailsList.remove(it) }

                    //If the current download adapter itme returned createTime is the same as m3u8Current item download createTime
                    if(targetCurrent?.createTime == m3u8VideoDetails.createTime){
                        //perform cancelling the download the move to next download
                        cancelCurrentDownloadAndStartAnother()
                    }


                }
            }
           // Redrawn once after every selected item has been handled.
           m3U8DownloadingAdapter.notifyDataSetChanged()

        } else {
            // For each id, the Pump task is deleted, the helper's download count goes down, its
            // notification is removed and its hidden folder is deleted by filePath. Only then is
            // it dropped from downloadingList. The lookups must come before that removal, because
            // find would return null afterwards and the !! on filePath would throw.
            for (id in downloadingTaskAdapter.downloadIdList) {
                Pump.deleteById(id)
                PumpHelper.getInstance(this@DownloadingActivity).decreaseDownloadNumber()
                PumpHelper.getInstance(this@DownloadingActivity).removeNotification(downloadingList.find { downloadInfo -> downloadInfo.id == id })
                PumpHelper.getInstance(this@DownloadingActivity).removeAllHiddenFolder(downloadingList.find { downloadInfo -> downloadInfo.id == id }?.filePath!!)
                (downloadingList as MutableList<DownloadInfo>).remove(downloadingList.find { downloadInfo -> downloadInfo.id == id })

            }
            downloadingTaskAdapter.notifyDataSetChanged()
        }
        // The checkboxes are still showing at this point, so this only leaves selection mode and
        // does not finish the activity.
        onBackPressed()
    }


    /**
     * Splits the tag on the literal "(:-)" and returns the piece at index, e.g. "a(:-)b" with
     * index 1 gives "b". A null tag gives null, and an index past the last piece throws.
     */
    private fun getDownloadFrom(tag: String?, index: Int): String?{
        if(tag != null){
            val data = tag.split("(:-)")
            return data[index]
        }
        return null
    }

}
