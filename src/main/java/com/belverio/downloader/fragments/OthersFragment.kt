/*
 * Lists downloaded files whose extension is not a video or image type, and lets the user delete
 * them one at a time or as a selection. Once write-storage permission is held, the view model's
 * download rows are observed. Each emission rebuilds othersList from the rows whose files exist
 * and submits a copy to DownloadedOthersAdapter. Selection state lives in the adapter
 * (isShowCheckBox, isAllChecked, downloadLocationList). The select-all checkbox and title live in
 * the DownloadFragment held in the companion. Deletes remove database rows through the view model,
 * download tasks through Pump, and the files themselves.
 */
package com.belverio.downloader.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.huxq17.download.Pump
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.DownloadedOthersAdapter
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.databinding.FragmentOthersBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.DeleteThisTaskDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnDeleteOperationSelect
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.model.OtherModel
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.DownloadsViewModel

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OthersFragment : Fragment() {

    companion object {
        /**
         * Shared by all instances and read by every selection and pause path. It must be assigned
         * before onPause or a delete button press, or the access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var downloadFragment: DownloadFragment
    }

    private lateinit var binding: FragmentOthersBinding
    private lateinit var downloadedOthersAdapter: DownloadedOthersAdapter
    /**
     * Holds the last list emitted by the view model. othersList is rebuilt from it on each
     * emission.
     */
    private var downloadsList: List<Downloads> = emptyList()
    /**
     * The fragment's working list. Delete paths remove entries from it, and onAllSelect reads it
     * to select every path.
     */
    private var othersList: MutableList<OtherModel> = arrayListOf()

    /**
     * Created lazily on first access, which needs the fragment attached because the factory takes
     * requireContext().
     */
    private val viewModel: DownloadsViewModel by viewModels {
        InjectorUtils.provideDownloadsViewModelFactory(requireContext())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentOthersBinding.inflate(LayoutInflater.from(context), container, false)
        context ?: return binding.root
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        downloadedOthersAdapter = DownloadedOthersAdapter(requireContext())
        binding.recyclerOthers.adapter = downloadedOthersAdapter

        // Runs after the adapter is set, since loading the list submits to that adapter.
        checkPermission()
        setListener()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen drops any selection in progress and restores the shared title.
        showSimpleView()
    }

    private fun checkPermission() {
        // Without the permission, the list is loaded only from the result callback. With it, the
        // list is loaded at once.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val activity = (activity as MainActivity)
            // The callback is stored on the activity before the request, so the result for request
            // 101 can reach it. The host must be MainActivity, or the cast throws.
            activity.onRequestPermissionsResultCustom = onRequestPermissionsResult
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)

        } else {
            getOthersList()
        }
    }

    private fun setListener() {
        // Puts this fragment's delete handler into DownloadFragment's static slot, replacing
        // whatever was there.
        DownloadFragment.onOtherDeleteOpearationSelect = onDeleteOperationSelect
        downloadedOthersAdapter.onItemCheckedListener = onItemCheckedListener
        downloadedOthersAdapter.onAdapterItemClick = onAdapterItemClick
    }

    private val onRequestPermissionsResult =
            object : VideoFragment.OnRequestPermissionsResult {
                override fun onResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
                    if (requestCode == 101) {
                        try {
                            // Empty result arrays make the index throw. The empty catch then
                            // leaves the list unloaded.
                            if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                getOthersList()
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }


    private fun getOthersList() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed. Each call
        // adds an observer, so this should run only once per view.
        viewModel.downloadsList.observe(viewLifecycleOwner, Observer {
            downloadsList = it
            othersList.clear()
            getOthersData(downloadsList)
            // othersList is the same instance on every emission, and ListAdapter ignores a list
            // it already holds (the empty list before it does not change that, as its diff is
            // dropped), so a copy is submitted.
            downloadedOthersAdapter.submitList(ArrayList())
            downloadedOthersAdapter.submitList(othersList.toList())

        })
    }

    private fun getOthersData(downloadsList: List<Downloads>) {
        // Files with these extensions are not listed here
        val excludedExtensions = arrayOf("avi", "mov", "wmv", "mkv", "mp4", "png", "jpg", "webm", "svg", "gif")
        for (downloads in downloadsList) {
            // A null downloadLocation throws here. Rows whose path is not an existing regular file
            // are skipped.
            val listFile = File(downloads.downloadLocation!!)
            if (listFile.isFile) {
                // The extension is lowercased before the check, so "MP4" is excluded just like
                // "mp4".
                if (!excludedExtensions.contains(listFile.extension.toLowerCase(Locale.getDefault()))) {
                    val othersPath = listFile.absolutePath
                    // Example: a 1,572,864-byte file gives 1572864 / 1024 / 1024 = 1.5, shown as
                    // "1.50 MB", with the decimal separator of the default locale.
                    val othersSize = String.format("%.2f MB", listFile.length().toDouble() / 1024 / 1024)
                    val thumbImage = getThumbImage(listFile)
                    othersList.add(OtherModel(thumbImage, listFile.name, othersSize, downloads.downloadFrom, othersPath, downloads.downloadId))
                }
            }
        }
    }

    private fun getThumbImage(file: File): Drawable? {
        var icon: Drawable? = null
        // Unlike the exclusion check, these tests are case-sensitive substring matches on the
        // extension. "xapk" takes the apk branch, while "APK" gets no icon.
        if (file.extension.contains("apk")) {
            val pi = activity?.
                    packageManager?.
                    getPackageArchiveInfo(file.absolutePath, 0)
            // Both source paths are pointed at the archive before loadIcon is called. An archive
            // that does not parse leaves pi null, so there is no icon.
            pi?.applicationInfo?.sourceDir = file.absolutePath
            pi?.applicationInfo?.publicSourceDir = file.absolutePath
            pi?.applicationInfo?.let {
                icon = it.loadIcon(activity?.packageManager)
            }
        } else if (file.extension.contains("mp3")) {
            val mmr = MediaMetadataRetriever()
            // Only embedded cover art is used. An mp3 without it keeps a null icon.
            mmr.setDataSource(requireContext(), Uri.fromFile(file))
            val data: ByteArray? = mmr.embeddedPicture
            if (data != null) {
                val bmp: Bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options())
                icon = BitmapDrawable(resources, bmp)
            }
        } else if (file.extension.contains("zip")) {
            icon = requireContext().getDrawable(R.drawable.download_zip)
        }
        // Null for any other type, or when no icon was found.
        return icon
    }

    private val onDeleteOperationSelect = object : OnDeleteOperationSelect {
        override fun onDeleteButtonClick() {
            // The first press enters selection mode with nothing checked. A later press goes on to
            // confirmation.
            if (!downloadedOthersAdapter.isShowCheckBox) {
                downloadedOthersAdapter.isAllChecked = false
                downloadedOthersAdapter.isShowCheckBox = true
                downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll).visibility = View.VISIBLE
                downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll).isChecked = false
                downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedOthersAdapter.downloadLocationList.size)
                downloadedOthersAdapter.notifyDataSetChanged()
            } else {
                showConfirmDeleteDialog()
            }
        }

        // Rebuilds the selection from scratch: every path in othersList when checked, none when
        // unchecked.
        override fun onAllSelect(isChecked: Boolean) {
            downloadedOthersAdapter.downloadLocationList.clear()
            if (isChecked) {
                for (model in othersList) {
                    downloadedOthersAdapter.downloadLocationList.add(model.othersPath)
                }
            }
            downloadedOthersAdapter.isShowCheckBox = true
            downloadedOthersAdapter.isAllChecked = isChecked
            downloadedOthersAdapter.notifyDataSetChanged()
            downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedOthersAdapter.downloadLocationList.size)
        }
    }

    private fun showConfirmDeleteDialog() {
        // Confirming with nothing selected just leaves selection mode.
        if (downloadedOthersAdapter.downloadLocationList.isEmpty()) {
            showSimpleView()
            return
        }
        // One item reads "this" and more read the count, e.g. "3". The dialog receives it as
        // selected_task.
        val selectedText =
                if (downloadedOthersAdapter.downloadLocationList.size == 1) "this"
                else downloadedOthersAdapter.downloadLocationList.size.toString()
        DeleteThisTaskDialog()
                .apply {
                    arguments = bundleOf("selected_task" to selectedText)
                    onButtonClick = (object : ConfirmDeleteDialog.OnButtonClick {
                        override fun onDeleteClick() {
                            // Runs only when the user confirms. Cancel leaves the selection and
                            // selection mode as they are.
                            deleteOthers()
                        }

                        override fun onCancelClick() {}
                    })
                }
                .let { it.show(childFragmentManager, it.javaClass.simpleName) }
    }

    private fun deleteOthers() {
        // Database rows are removed in the background. The files, download tasks and list entries
        // below are removed on the calling thread, so the two can finish in either order. Any
        // exception in the background loop is swallowed. It walks a copy, since showSimpleView
        // below clears the selection.
        val selectedPaths = downloadedOthersAdapter.downloadLocationList.toList()
        GlobalScope.launch {
            try {
                for (locationData in selectedPaths) {
                    viewModel.deleteVideo(locationData!!)
                }
            } catch (e: Exception) {
            }
        }

        // Each selected path is matched back to its model to get the download id. A path with no
        // model still has its file deleted.
        for (locationData in downloadedOthersAdapter.downloadLocationList) {
            val model = othersList.find { it.othersPath == locationData }
            Pump.deleteById(model?.otherDownloadId)
            File(locationData!!).delete()
            model?.let {
                othersList.remove(it)
            }
            // othersList is the fragment's own list, while the adapter holds the copy last
            // submitted in getOthersList.
            downloadedOthersAdapter.notifyDataSetChanged()
        }

        // Leaving selection mode also clears downloadLocationList; the background job walks its
        // own copy.
        showSimpleView()
    }


    private val onItemCheckedListener = object : OnItemCheckedListener {
        override fun onCheckBoxClick() {
            // Refreshes the title from the adapter's current selection count.
            downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string._selected, downloadedOthersAdapter.downloadLocationList.size)
        }
    }

    private val onAdapterItemClick = object : OnAdapterItemClick {
        // A tap deletes that item's download task, file and database row at once, with no dialog.
        override fun onClick(position: Int) {
            // The position indexes the shown list and is read here, on the main thread.
            val model = downloadedOthersAdapter.currentList.getOrNull(position) ?: return
            GlobalScope.launch {
                val othersPath = model.othersPath
                Pump.deleteById(model.otherDownloadId)
                File(othersPath!!).delete()
                viewModel.deleteVideo(othersPath)
                // othersList and adapter notifications must be touched on the main thread.
                launch(Dispatchers.Main) {
                    othersList.remove(othersList.find { it.othersPath == othersPath })
                    downloadedOthersAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    private fun showSimpleView() {
        // Resets all adapter selection state and the shared header. Called on pause, after a
        // delete, and when an empty selection is confirmed.
        downloadedOthersAdapter.isShowCheckBox = false
        downloadedOthersAdapter.isAllChecked = false
        downloadedOthersAdapter.downloadLocationList.clear()
        downloadedOthersAdapter.notifyDataSetChanged()
        downloadFragment.downloadView.findViewById<CheckBox>(R.id.checkboxAll).visibility = View.GONE
        downloadFragment.downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string.downloaded)
    }
}
