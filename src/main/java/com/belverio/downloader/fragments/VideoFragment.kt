/*
 * Lists downloaded video files in a recycler view and lets the user delete them one at a time or
 * through a multi-select mode. Once storage permission is confirmed, or granted later through
 * MainActivity's result callback, it observes the view model's downloads, keeps only video files
 * and hands the resulting Video list to the adapter. The shared DownloadFragment in the companion
 * object owns the select-all checkbox and title label, which this fragment switches between a
 * plain "downloaded" title and a selection count. Deletions remove the Pump task, the file on disk
 * and the stored record on a background coroutine, then refresh the adapter on the main thread.
 */
package com.belverio.downloader.fragments

import android.Manifest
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
import com.belverio.downloader.adapters.DownloadedVideoAdapter
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.databinding.FragmentVideoBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.DeleteThisTaskDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnDeleteOperationSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.model.Video
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.DownloadsViewModel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoFragment : Fragment() {
    private lateinit var binding: FragmentVideoBinding
    /**
     * Created lazily through the factory, so requireContext is only called on first access, which
     * happens after the fragment is attached.
     */
    private val viewModel: DownloadsViewModel by viewModels {
        InjectorUtils.provideDownloadsViewModelFactory(requireContext())
    }
    private var downloadsList: List<Downloads> = emptyList()
    /**
     * The adapter gets a copy of this list on each emission, so ListAdapter sees a new list and
     * shows new downloads; rows removed here leave the screen when the deleted row re-emits.
     */
    var videoList: MutableList<Video> = mutableListOf()
    private lateinit var downloadedVideoAdapter: DownloadedVideoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentVideoBinding.inflate(LayoutInflater.from(context), container, false)
        if (context != null) {
            return binding.root
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before checkPermission and setListener, because the observer and
        // the listener registration both use it.
        downloadedVideoAdapter = DownloadedVideoAdapter(requireContext())
        binding.recyclerVideos.adapter = downloadedVideoAdapter
        checkPermission()
        setListener()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the fragment drops selection mode, so the list comes back without checkboxes and
        // with the plain title.
        showSimpleView()
    }

    private fun setListener() {
        // Registered statically on DownloadFragment so its delete button and select-all checkbox
        // are routed to this fragment.
        DownloadFragment.onVideoDeleteOperationSelect = onDeleteOperationSelect
        downloadedVideoAdapter.onItemCheckedListener = onItemCheckedListener
        downloadedVideoAdapter.onAdapterItemClick = onAdapterItemClick
    }

    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            (activity as MainActivity).onRequestPermissionsResultCustom = onRequestPermissionsResult
            // The result comes back through the callback registered on MainActivity just above, so
            // that registration must happen first; the request code passed here is the one
            // onResult checks.
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
        } else {
            getVideoList()
        }
    }

    private fun getVideoList() {
        // Tied to the view lifecycle; each emission rebuilds the whole list from scratch instead
        // of applying changes.
        viewModel.downloadsList.observe(viewLifecycleOwner, Observer { videos ->
            downloadsList = videos
            videoList.clear()
            downloadedVideoAdapter.videoList.clear()
            getVideoData(downloadsList)
            downloadedVideoAdapter.videoList = videoList
            downloadedVideoAdapter.submitList(videoList.toList())
        })
    }

    private fun showSimpleView() {
        downloadedVideoAdapter.isShowCheckBox = false
        downloadedVideoAdapter.isAllChecked = false
        downloadedVideoAdapter.downloadLocationList.clear()
        downloadedVideoAdapter.notifyDataSetChanged()
        // downloadFragment must already be assigned, or this lateinit read throws.
        val checkbox = downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll)
        checkbox.visibility = View.GONE
        val lblTitle = downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle)
        lblTitle.text = getString(R.string.downloaded)
    }

    // Keeps only downloads whose file extension is a known video format
    private fun getVideoData(downloadList: List<Downloads>) {
        val videoExtensions = arrayOf("AVI", "WMV", "MOV", "MKV", "MP4")
        // For example, "clip.mp4" gives extension "mp4", upper-cased to "MP4" and kept, while
        // "song.mp3" gives "MP3" and is skipped.
        for (i in 0 until downloadList.size) {
            val path = downloadList[i].downloadLocation
            // Every download must have a location; a null value throws here.
            val file = File(path!!)
            if (videoExtensions.contains(file.extension.toUpperCase(Locale.getDefault()))) {
                val videopath = file.absolutePath
                val sizeKb = file.length().toDouble() / 1024
                // Bytes are divided by 1024 twice, so a 5,242,880-byte file gives 5120.0 KB and is
                // shown as "5.00 MB".
                val size: String = String.format("%.2f MB", sizeKb / 1024)
                val title = file.name
                val eachVideoData = Video(title, videopath, size, downloadList[i].downloadFrom, downloadList[i].downloadId)
                videoList.add(eachVideoData)
            }
        }
    }

    private val onDeleteOperationSelect = object : OnDeleteOperationSelect {
        // The first press enters selection mode with nothing checked; a press while checkboxes are
        // already shown goes on to the confirm dialog.
        override fun onDeleteButtonClick() {
            if (downloadedVideoAdapter.isShowCheckBox) {
                showConfirmDeleteDialog()
            } else {
                downloadedVideoAdapter.isAllChecked = false
                downloadedVideoAdapter.isShowCheckBox = true
                val checkbox = downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll)
                checkbox.visibility = View.VISIBLE
                checkbox.isChecked = false
                // downloadLocationList holds the paths of the checked items, so the title shows
                // how many are selected.
                downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedVideoAdapter.downloadLocationList.size)
                downloadedVideoAdapter.notifyDataSetChanged()
            }
        }

        override fun onAllSelect(isChecked: Boolean) {
            // Rebuilds the selection from scratch: checking adds every video path, and unchecking
            // leaves the selection empty.
            downloadedVideoAdapter.downloadLocationList.clear()
            if (isChecked) {
                for (i in videoList) {
                    downloadedVideoAdapter.downloadLocationList.add(i.videoPath)
                }
            }
            downloadedVideoAdapter.isShowCheckBox = true
            downloadedVideoAdapter.isAllChecked = isChecked
            downloadedVideoAdapter.notifyDataSetChanged()
            downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedVideoAdapter.downloadLocationList.size)
        }
    }

    private fun showConfirmDeleteDialog() {
        // With nothing selected, pressing delete simply leaves selection mode.
        if (downloadedVideoAdapter.downloadLocationList.isNullOrEmpty()) {
            showSimpleView()
            return
        }
        // One selection is sent as "this", and any other count as its number, for example 3
        // becomes "3".
        val selected_videos = if (downloadedVideoAdapter.downloadLocationList.size == 1) "this" else downloadedVideoAdapter.downloadLocationList.size.toString()
        val confirmDeleteDialog = DeleteThisTaskDialog()
        val bundle = Bundle()
        bundle.putString("selected_task", selected_videos)
        confirmDeleteDialog.arguments = bundle
        confirmDeleteDialog.onButtonClick = (object : ConfirmDeleteDialog.OnButtonClick {
            override fun onDeleteClick() {
                deleteVideos()
            }

            override fun onCancelClick() {}
        })
        val fm = childFragmentManager
        // Shown through childFragmentManager and tagged with the dialog's simple class name.
        confirmDeleteDialog.show(fm, confirmDeleteDialog.javaClass.simpleName)
    }

    private val onItemCheckedListener = object : OnItemCheckedListener {
        override fun onCheckBoxClick() {
            // Called after each checkbox toggle, so the count stays in step with the adapter's
            // selection.
            downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedVideoAdapter.downloadLocationList.size)
        }
    }

    private val onAdapterItemClick = object : OnAdapterItemClick {
        override fun onClick(position: Int) {
            // position indexes the shown list, read here on the main thread; the deletion runs
            // off it.
            val video = downloadedVideoAdapter.currentList.getOrNull(position) ?: return
            GlobalScope.launch {
                val url = video.videoPath
                try {
                    // A Pump failure is ignored, so the file and the stored record are still
                    // removed.
                    Pump.deleteById(video.videoDownloadedId)
                } catch (e: java.lang.Exception) {
                }
                File(url!!).delete()
                viewModel.deleteVideo(url)
                // videoList and the adapter are touched on the main thread only.
                launch(Dispatchers.Main) {
                    // Removal matches by path rather than by position.
                    videoList.remove(videoList.firstOrNull {
                        it.videoPath == url
                    })
                    downloadedVideoAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private val onRequestPermissionsResult = object : OnRequestPermissionsResult {
        override fun onResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Only the first entry of permissions and grantResults is checked.
            if (requestCode == 101 &&
                    permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getVideoList()
            }
        }
    }

    private fun deleteVideos() {
        // For each selected path, the matching Video is looked up to get its Pump id, then the
        // record, the Pump task and the file are removed in that order, then the list entries.
        // A copy, since showSimpleView below clears the selection while this loop still runs; each
        // path's Video is looked up here, on the main thread that rebuilds videoList.
        val selectedItems = downloadedVideoAdapter.downloadLocationList.map { selectedItem ->
            selectedItem to videoList.firstOrNull {
                it.videoPath == selectedItem
            }
        }
        GlobalScope.launch {
            // An exception at any step ends the loop and is swallowed, and the adapter refresh
            // below still runs.
            try {
                for ((selectedItem, video) in selectedItems) {
                    viewModel.deleteVideo(selectedItem!!)
                    Pump.deleteById(video?.videoDownloadedId)
                    File(selectedItem).delete()
                }
            } catch (e: java.lang.Exception) {
            }
            launch(Dispatchers.Main) {
                selectedItems.forEach { videoList.remove(it.second) }
                downloadedVideoAdapter.notifyDataSetChanged()
            }
        }
        // Runs at once on the calling thread and does not wait for the deletion coroutine to
        // finish.
        showSimpleView()
    }

    /**
     * MainActivity forwards permission results to this fragment through this callback.
     */
    interface OnRequestPermissionsResult {
        fun onResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    }

    companion object {
        /**
         * Other code must assign this before any of this fragment's title or checkbox lookups run.
         */
        lateinit var downloadFragment: DownloadFragment
    }
}
