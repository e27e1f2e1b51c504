/*
 * Sets the given button's background tint to the app's yellow color, then starts the supplied
 * animation on it each time the instance is invoked.
 */
package com.belverio.downloader.fragments

import android.content.res.ColorStateList
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.views.MovableFloatingActionButton

/** Tints the download button yellow and starts the bounce animation. */
class DownloadButtonBounce(
    private val button: MovableFloatingActionButton,
    private val fragment: HomeFragment,
    private val bounceAnimation : Animation
) {
    operator fun invoke() {
        // requireContext throws when the fragment is detached, so invoke only while the fragment
        // is added.
        button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(fragment .requireContext() , R.color
                                    .colorYellow  ))
        button.startAnimation(bounceAnimation)
    }
}
