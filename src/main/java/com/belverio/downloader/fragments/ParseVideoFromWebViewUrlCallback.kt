package com.belverio.downloader.fragments

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.views.MovableFloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Handles the result of parsing a video from the WebView URL. */
class ParseVideoFromWebViewUrlCallback(private val frag : HomeFragment) : Function1<DownloadVideoData?, Unit> {
    override fun invoke(videoData: DownloadVideoData?) {
        // Stored even when the fragment is detached, in which case no button change happens.
        frag.vimeoVideo = videoData
        // Show the download button if successfully parsed
        if(frag.isAdded){
            if (frag.vimeoVideo != null) {
                frag.showDownloadButtonWithAnimation()
            }
            else  {
                // Nothing to download: reset the button tint
                GlobalScope.launch (Dispatchers.Main) {
                    // The isAdded check ran earlier on the calling thread, so the view may be
                    // destroyed by the time this runs; then there is no button to reset.
                    val view = frag.view ?: return@launch
                    view.findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context , R.color.colorBadgeText  ))

                }


            }
        }

    }
}
