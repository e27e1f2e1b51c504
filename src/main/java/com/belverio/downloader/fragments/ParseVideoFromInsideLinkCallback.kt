package com.belverio.downloader.fragments

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.views.MovableFloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Handles the result of parsing a video from a link inside the page. */
class ParseVideoFromInsideLinkCallback(private val frag : HomeFragment) : Function2<DownloadVideoData?, M3U8VideoDetails?, Unit> {
    override fun invoke(videoData: DownloadVideoData?, m3U8VideoDetails: M3U8VideoDetails?) {
        // Both results are stored before the isAdded check, so they are kept even when the
        // fragment is detached and nothing is shown.
        frag.vimeoVideo = videoData
        frag.m3U8VideoDetails = m3U8VideoDetails
        // Show the download button if successfully parsed
        if(frag.isAdded){
            // A parsed video takes precedence; the M3U8 details are checked only when it is null.
            if (frag.vimeoVideo !=null){
                frag.showDownloadButtonWithAnimation()

            }
            else if (frag.m3U8VideoDetails != null) {
                frag.showDownloadButtonWithAnimation()
            }

            else  {
                // Nothing to download: reset the button tint
                GlobalScope.launch(Dispatchers.Main) {
                    // Runs later on the main thread; if the view is gone by then, there is no
                    // button to reset.
                    val view = frag.view ?: return@launch
                    view.findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context , R.color.colorBadgeText  ))
                }


            }
        }

    }
}
