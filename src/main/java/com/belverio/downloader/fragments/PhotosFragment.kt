/*
 * Lists downloaded image files and lets the user delete them one at a time or in bulk. Once the
 * storage permission is granted, it observes the view model's downloads and keeps only entries
 * whose file extension is an image type. Those entries become Photo objects in photoList, which is
 * handed to the adapter. Selection mode is driven from outside through the companion
 * downloadFragment, and this fragment updates that fragment's select-all checkbox and title.
 * Deletions run on a background coroutine that removes the download task, the file and the stored
 * record, then refreshes the adapter on the main thread.
 */
package com.belverio.downloader.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.huxq17.download.Pump
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.DownloadedPhotosAdapter
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.databinding.FragmentPhotosBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.DeleteThisTaskDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnDeleteOperationSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.model.Photo
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.DownloadsViewModel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhotosFragment : Fragment() {

    private lateinit var binding: FragmentPhotosBinding
    /**
     * Holds the latest emission from the view model; the adapter is fed from photoList, not from
     * this list.
     */
    private var downloadsList: List<Downloads> = emptyList() //emptyList() it is the default value which is empty
    /**
     * Created lazily on first access, using the factory from InjectorUtils with the fragment's
     * context.
     */
    private val viewModel: DownloadsViewModel by viewModels{
        InjectorUtils.provideDownloadsViewModelFactory(requireContext())
    }
    private lateinit var downloadedPhotosAdapter: DownloadedPhotosAdapter
    /**
     * Rebuilt on every emission; a copy goes to submitList so ListAdapter sees a new list. The
     * delete paths change it in place, and their rows leave the screen when the deletion re-emits.
     */
    private var photoList: MutableList<Photo> = mutableListOf()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        binding = FragmentPhotosBinding.inflate(LayoutInflater.from(context),container,false)

        if(context != null){
            return binding.root
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()

        // The adapter must exist before checkPermission and setListener run, since both reach it.
        downloadedPhotosAdapter = DownloadedPhotosAdapter(context)
        binding.recyclerPhotos.adapter = downloadedPhotosAdapter

        checkPermission()
        setListener()

    }

    override fun onPause() {

        super.onPause()

        showSimpleView()

    }

    private fun checkPermission(){

        // When not yet granted, a callback is registered with the host (which must be a
        // MainActivity for the cast) and request code 101 is sent; the list then loads only once
        // onResult sees that code granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            (activity as MainActivity).onRequestPermissionsResultCustom = onRequestPermissionsResult
            ActivityCompat.requestPermissions(activity!!, Array(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101)
        }else{
            getPhotoList()
        }
    }

    private fun setListener() {
        // Registering here lets the delete button and the select-all checkbox owned by
        // DownloadFragment reach this fragment.
        DownloadFragment.onPhotosDeleteOperationSelect = onDeleteOperationSelect
        downloadedPhotosAdapter.onItemCheckedListener = onItemCheckedListener
        downloadedPhotosAdapter.onAdapterItemClick = onAdapterItemClick
    }

    private fun getPhotoList(){

        // Observing with viewLifecycleOwner ties updates to the view's lifetime; clearing
        // photoList before rebuilding keeps repeated emissions from duplicating entries.
        viewModel.downloadsList.observe(viewLifecycleOwner, Observer<List<Downloads>> { downloads ->

            downloadsList = downloads
            photoList.clear()
            preparePhotoList(downloads)
            downloadedPhotosAdapter.submitList(photoList.toList())

        })

    }

    private fun preparePhotoList(downloads: List<Downloads>){

        // Entries are compared in upper case, so the file extension is uppercased first:
        // "cat.jpeg" gives "JPEG" and is kept, while "clip.mp4" gives "MP4" and is skipped.
        val imageExtension: Array<String> = arrayOf("JPG","PNG","JPEG","GIF")

        for (i in downloads.indices){

            // downloadLocation is asserted non-null, so an entry without a location throws here.
            val file = File(downloads[i].downloadLocation!!)
            val imgExtension = file.extension.toUpperCase(Locale.getDefault())

            if(imageExtension.contains(imgExtension)){

                // Size is bytes divided by 1024 twice, for example 3,145,728 bytes becomes "3.00
                // MB"; a file that no longer exists has length 0 and shows "0.00 MB".
                photoList.add(Photo(file.name,file.absolutePath, String.format("%.2f MB",file.length().toDouble() / 1024 / 1024),downloads[i].downloadFrom,downloads[i].downloadId)
                )

            }


        }

    }
    //implementation of delete operation interface
    private val onDeleteOperationSelect = object : OnDeleteOperationSelect{
        // The first press enters selection mode with nothing checked, and a press while checkboxes
        // are already shown opens the confirm dialog.
        override fun onDeleteButtonClick() {

            if (downloadedPhotosAdapter.isShowCheckBox){
                showConfirmDeleteDialog()
            }else{
                downloadedPhotosAdapter.isAllChecked = false
                downloadedPhotosAdapter.isShowCheckBox = true
                val checkboxAll = downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll)
                checkboxAll.visibility = View.VISIBLE
                checkboxAll.isChecked = false
                val txtTitle = downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle)
                txtTitle.text = getString(R.string._selected, downloadedPhotosAdapter.downloadLocationList.size)
                downloadedPhotosAdapter.notifyDataSetChanged()

            }

        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onAllSelect(isChecked: Boolean) {

            // The list is emptied and then, only when checked, refilled with every photo path, so
            // the count shown is either photoList's size or zero.
            downloadedPhotosAdapter.downloadLocationList.clear()

            if(isChecked){

                photoList.forEach { photo ->

                    downloadedPhotosAdapter.downloadLocationList.add(photo.imagePath)

                }

            }

            downloadedPhotosAdapter.isShowCheckBox = true
            downloadedPhotosAdapter.isAllChecked = isChecked
            downloadedPhotosAdapter.notifyDataSetChanged()

            val txtTitle = downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle)
            txtTitle.text = getString(R.string._selected, downloadedPhotosAdapter.downloadLocationList.size)

        }


    }
    //implementation of listener interface
    private val onItemCheckedListener = object : OnItemCheckedListener{

        // The adapter keeps downloadLocationList itself; this callback only refreshes the selected
        // count in the title.
        override fun onCheckBoxClick() {

            val txtTitle = downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle)
            txtTitle.text = getString(R.string._selected, downloadedPhotosAdapter.downloadLocationList.size)

        }

    }
    //implementation of adapter interface
    private val onAdapterItemClick = object : OnAdapterItemClick{
        // The position indexes the shown list, read here on the main thread; the task, the file
        // and the stored record are removed in the background, then the matching Photo is dropped
        // by path on the main thread.
        override fun onClick(position: Int) {

            val photo = downloadedPhotosAdapter.currentList.getOrNull(position) ?: return
            GlobalScope.launch {

                val path = photo.imagePath
                Pump.deleteById(photo.imageDownloadedId)
                File(path!!).delete()
                viewModel.deleteVideo(path)

                // photoList and the adapter are only touched on the main thread, hence the switch
                // to Dispatchers.Main.
                launch(Dispatchers.Main){

                    val findImageObject = photoList.firstOrNull { it.imagePath == path }
                    photoList.remove(findImageObject)
                    downloadedPhotosAdapter.notifyDataSetChanged()

                }

            }

        }


    }
    //implementation of OnRequestPermissionsResult
    private val onRequestPermissionsResult = object : VideoFragment.OnRequestPermissionsResult{

        override fun onResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {

            // Only code 101, the one sent by checkPermission, is handled; an empty permissions or
            // results array makes the indexing throw, and the catch then leaves the list unloaded.
            if(requestCode == 101){

                try {

                    if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                        getPhotoList()

                    }

                }catch (ex: Exception){}

            }

        }


    }

    private fun showConfirmDeleteDialog(){

        // With nothing selected there is nothing to confirm, so the fragment just leaves selection
        // mode.
        if (downloadedPhotosAdapter.downloadLocationList.isEmpty()){

            showSimpleView()
            return

        }

        // One selected item gives "this" and more give the count as text, for example 3 gives "3";
        // the dialog reads it under "selected_task".
        val selectedStr = if (downloadedPhotosAdapter.downloadLocationList.size == 1) "this" else downloadedPhotosAdapter.downloadLocationList.size.toString()
        val confirmDialog = DeleteThisTaskDialog()
        val bundle = Bundle()
        bundle.putString("selected_task", selectedStr)
        confirmDialog.arguments = bundle
        confirmDialog.onButtonClick = (object : ConfirmDeleteDialog.OnButtonClick{

            override fun onDeleteClick() {

                // Deletion happens only on confirm; cancel leaves selection mode and the checked
                // items as they were.
                deletePhotos()

            }

            override fun onCancelClick() {}

        })
        confirmDialog.show(childFragmentManager, confirmDialog.javaClass.simpleName)

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun deletePhotos(){

        // A copy, since showSimpleView below clears the selection while this loop still runs; each
        // path's Photo is looked up here, on the main thread that rebuilds photoList.
        val selectedPaths = downloadedPhotosAdapter.downloadLocationList.map { path -> path to photoList.firstOrNull { photo -> photo.imagePath == path } }
        GlobalScope.launch {

            try {

                // Each path is removed from the stored records, from Pump by the matching Photo's
                // id, and from disk; an exception ends the loop, leaving the remaining paths in
                // place.
                for ((path, findImageObject) in selectedPaths) {

                    viewModel.deleteVideo(path!!)
                    Pump.deleteById(findImageObject?.imageDownloadedId)
                    File(path).delete()

                }

            }catch (ex: Exception){}

            // The refresh runs even after an exception; the Photos are dropped from photoList
            // on the main thread.
            launch(Dispatchers.Main){

                selectedPaths.forEach { photoList.remove(it.second) }
                downloadedPhotosAdapter.notifyDataSetChanged()

            }

        }

        // This runs right after the coroutine is launched, so selection mode ends before the
        // deletion has finished.
        showSimpleView()

    }

    /**
     * Hides the checkboxes, unchecks everything, hides the shared select-all checkbox and restores
     * the plain title; onPause calls it too, so leaving the screen ends selection mode.
     */
    private fun showSimpleView(){

        downloadedPhotosAdapter.isShowCheckBox = false
        downloadedPhotosAdapter.isAllChecked = false
        downloadedPhotosAdapter.downloadLocationList.clear()
        downloadedPhotosAdapter.notifyDataSetChanged()

        val checkboxAll = downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll)
        checkboxAll.visibility = View.GONE
        val txtTitle = downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle)
        txtTitle.text = getString(R.string.downloaded)

    }

    companion object{

        /**
         * Must be assigned before any code here touches the shared header views, since reading it
         * unassigned throws UninitializedPropertyAccessException.
         */
        lateinit var downloadFragment: DownloadFragment

    }

}
