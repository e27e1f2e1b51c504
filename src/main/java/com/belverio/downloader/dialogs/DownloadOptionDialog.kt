/*
 * Shows one pending download in a bottom sheet, either a single file described by
 * DownloadVideoData or an HLS stream described by M3U8VideoDetails, both read from fragment
 * arguments. onViewCreated picks whichever model is present, fills the thumbnail, editable title
 * and resolution grid from it, then attaches listeners. Grid taps and title edits write straight
 * into that model object, so the later download uses the user's choices. The download button
 * checks storage permission, then the Wi-Fi-only setting, and hands the model to PumpHelper or
 * M3U8DownloadHelper before closing the sheet.
 */
package com.belverio.downloader.dialogs

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.belverio.downloader.R
import com.belverio.downloader.adapters.DownloadResolutionAdapterM3U8
import com.belverio.downloader.adapters.DownloadResolutionAdapterSimple
import com.belverio.downloader.app.DownloaderPro
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.views.CustomGridView
import com.makeramen.roundedimageview.RoundedImageView

class DownloadOptionDialog : BottomSheetDialogFragment() {

    /**
     * Single-file model from the download_data_simple_data argument; when it is non-null the sheet
     * works in single-file mode.
     */
    private var vimeoVideo: DownloadVideoData? = null
    private var m3U8VideoDetails: M3U8VideoDetails? = null
    private lateinit var downloadResolutionAdapterM3U8: DownloadResolutionAdapterM3U8
    private lateinit var downloadResolutionAdapter: DownloadResolutionAdapterSimple
    /**
     * Link from the actual_link argument; passed to PumpHelper alongside the single-file model and
     * stored as downloadFrom on the HLS model.
     */
    private var actualLink: String? = null

    private lateinit var downloadOptionView: View

    companion object{
        /**
         * Set by whichever show method runs and read in startDownload. Being lateinit, reading it
         * before either show method ran throws; being in the companion, one value is shared by
         * every instance of the dialog.
         */
        lateinit var initTitle : String
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        downloadOptionView = inflater.inflate(R.layout.dailog_download_option, container, false)
        return downloadOptionView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe casts turn a missing or differently typed argument into null instead of
        // throwing.
        vimeoVideo = arguments?.getSerializable("download_data_simple_data") as? DownloadVideoData
        m3U8VideoDetails = arguments?.getSerializable("download_m3u8_data") as? M3U8VideoDetails
        actualLink = arguments?.getString("actual_link")

        // With neither model there is nothing to show, so the sheet closes at once and no
        // listeners are attached.
        if (vimeoVideo == null && m3U8VideoDetails == null) {
            dismissAllowingStateLoss()
        } else {
            // If both models are present, neither show method runs; grid taps and title edits then
            // change nothing, while the download button still starts the single-file download.
            if (vimeoVideo == null) {
                showDataFromM3U8VideoDetails()
            }else if(m3U8VideoDetails == null){
                showDataFromVimeoVideoDetails()
            }
            setListener()
        }
    }

    /**
     * Committing with commitAllowingStateLoss lets the sheet be added after the host saved its
     * state without an IllegalStateException; any other exception is printed and the sheet is
     * simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@DownloadOptionDialog, tag)
                commitAllowingStateLoss()
            }
        }catch (e:Exception){
            println(e.message)
        }
    }


    // region private methods  ////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun setListener() {

        requireView().findViewById<CustomGridView>(R.id.gridDownloadOption).onItemClickListener =
            object : AdapterView.OnItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (vimeoVideo == null) {
                        // The tapped grid position becomes selectedResolution on the active model;
                        // notifyDataSetChanged makes the grid redraw from that updated model.
                        m3U8VideoDetails!!.selectedResolution = position
                        downloadResolutionAdapterM3U8.notifyDataSetChanged()
                    } else if(m3U8VideoDetails == null){
                        vimeoVideo!!.selectedResolution = position
                        downloadResolutionAdapter.notifyDataSetChanged()
                    }
                }

            }

        requireView().findViewById<Button>(R.id.btnDownload).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (isPermissionGranted()) {
                    checkDownloadTransport()
                }else{
                    // Only the permission request (code 101) happens here; the download does not
                    // start on this tap, so it needs another tap once the permission is granted.
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),101)
                }
            }
        })

        requireView().findViewById<EditText>(R.id.txtVideoTitle).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // The watcher is attached after the show methods call setText, so only user edits
                // reach the model. An emptied field gives an empty title; only the single-file
                // path replaces that with initTitle at download time.
                if (vimeoVideo == null) {
                    if (m3U8VideoDetails != null) m3U8VideoDetails!!.videoTitle =
                        charSequence.toString()
                } else if(m3U8VideoDetails == null){
                    if (vimeoVideo != null) vimeoVideo!!.videoTitle = charSequence.toString()
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

    }

    private fun showDataFromM3U8VideoDetails() {
        // The error drawable is shown when the thumbnail URL fails to load.
        Glide.with(requireContext()).load(m3U8VideoDetails?.thumbUrl)
            .error(R.drawable.video_no_image)
            .into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        requireView().findViewById<EditText>(R.id.txtVideoTitle).setText(m3U8VideoDetails?.videoTitle)
        // The !! throws if the HLS model carries no title.
        initTitle = m3U8VideoDetails?.videoTitle!!
        downloadResolutionAdapterM3U8 = DownloadResolutionAdapterM3U8(m3U8VideoDetails!!, requireContext())
        val gridDownloadOption = requireView().findViewById<CustomGridView>(R.id.gridDownloadOption)
        gridDownloadOption.adapter = downloadResolutionAdapterM3U8
    }


    private fun showDataFromVimeoVideoDetails() {

        // The thumbnail is chosen by substring match on the extension, tested in this order: "mp4"
        // loads thumbUrl, "apk" a bundled drawable, "jpg" and "zip" only match with a leading dot.
        // An extension matching none leaves the image view as the layout set it; a null extension
        // throws.
        if(vimeoVideo!!.extension!!.contains("mp4")){
            Glide.with(requireContext()).load(vimeoVideo?.thumbUrl).into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        }else if(vimeoVideo!!.extension!!.contains("apk")){
            Glide.with(requireContext()).load(R.drawable.download_apk).into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        }else if(vimeoVideo!!.extension!!.contains("mp3")){
            Glide.with(requireContext()).load(vimeoVideo?.thumbUrl).error(R.drawable.download_music).into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        }else if(vimeoVideo!!.extension!!.contains(".jpg")){
            Glide.with(requireContext()).load(vimeoVideo?.thumbUrl).error(R.drawable.download_music).into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        }else if(vimeoVideo!!.extension!!.contains(".zip")){
            Glide.with(requireContext()).load(R.drawable.download_zip).into(requireView().findViewById<RoundedImageView>(R.id.imgVideoThumb))
        }

        requireView().findViewById<EditText>(R.id.txtVideoTitle).setText(vimeoVideo?.videoTitle)
        downloadResolutionAdapter = DownloadResolutionAdapterSimple(vimeoVideo!!, requireContext())
        val gridDownloadOption = requireView().findViewById<CustomGridView>(R.id.gridDownloadOption)
        gridDownloadOption.adapter = downloadResolutionAdapter

        // Kept so startDownload can restore this title if the user clears the field.
        initTitle = vimeoVideo?.videoTitle!!
    }


    private fun checkDownloadTransport() {
        // The settings repository is built on the app database's setting DAO.
        val settingRepo = SettingRepo.getInstance(
            AppDatabase.getInstance(requireContext()).settingDao()
        )

        val settings = settingRepo.settings
        // Observed with the view lifecycle until the first usable value, so each tap acts once
        // and a later settings change starts nothing. No download happens while the setting or
        // its downloadOverWifi flag is null.
        settings.observe(viewLifecycleOwner, object : Observer<Setting> {
            override fun onChanged(setting: Setting?) {
                if (setting != null && setting.downloadOverWifi != null) {
                    settings.removeObserver(this)
                    // With Wi-Fi-only on and no Wi-Fi, DownloadOverWifiDialog is shown instead and
                    // this sheet stays open without downloading.
                    if (setting.downloadOverWifi!!) {
                        if(checkWifiIsConnected()) {
                            startDownload()
                        }else {
                            DownloadOverWifiDialog().show(
                                childFragmentManager,
                                DownloadOverWifiDialog::class.java.simpleName
                            )
                        }
                    } else {
                        startDownload()
                    }
                }
            }
        })

    }


    private fun startDownload() {
        if (vimeoVideo != null) {
            // An empty or null title falls back to the title first shown, e.g. clearing the field
            // still saves the file under its original name.
            if (vimeoVideo!!.videoTitle == null || vimeoVideo!!.videoTitle!!.length <= 0) {
                vimeoVideo!!.videoTitle = initTitle
            }
            val pumpHelper = PumpHelper.getInstance(requireContext())
            pumpHelper.newDownload(vimeoVideo!!, actualLink)
        } else if (m3U8VideoDetails != null) {
            // The HLS model carries its source link itself, while the single-file path passes
            // actualLink as a separate argument.
            m3U8VideoDetails!!.downloadFrom = actualLink
            M3U8DownloadHelper.getInstance(requireContext())
                .newDownload(m3U8VideoDetails!!)
        }
        // The sheet closes once the work is handed to a helper.
        dismissAllowingStateLoss()
    }


    private fun isPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkWifiIsConnected(): Boolean {
        // Connectivity is queried through the application instance DownloaderPro.mInstance, not
        // through this fragment's context.
        val connManager =
            DownloaderPro.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isWiFi = false

        // From API 23 the active network's transports are checked; older versions fall back to
        // NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connManager.activeNetwork
            val networkCapabilities = connManager.getNetworkCapabilities(network)
             // No active network gives null capabilities, which counts as no Wi-Fi.
             isWiFi =
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        } else {

            isWiFi = if (connManager.activeNetworkInfo != null) {
                // Before API 23, Wi-Fi counts only when the active network is of type TYPE_WIFI
                // and reports itself connected.
                connManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI && connManager.activeNetworkInfo!!.isConnected
            } else {
                false
            }
        }

        return isWiFi
    }

    // endregion



}
