/*
 * Animates intro pages as the pager scrolls, using position 0 for the centred page and ±1 for a
 * page one width away. The page number and description fade with distance, the description slides
 * vertically, and only the page tagged 0 also fades and slides its image.
 */
package com.belverio.downloader.adapters

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.belverio.downloader.R
import kotlin.math.abs

class IntroPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        // The page's tag must be an Int; a null tag or a tag of another type makes this cast
        // throw.
        val tag = page.tag as Int

        // Fade and slide the page's views according to its scroll position
        page.findViewById<View>(R.id.lblPageNumber).alpha = (1 - abs(position))

        val lblDescription: View = page.findViewById<View>(R.id.lblDescription)
        // At position 0.5 on a 1000px page, the description shifts up 250px. Negative positions
        // shift it down.
        lblDescription.translationY = (-pageWidth * position) / 2
        lblDescription.alpha = 1 - abs(position)

        val imgIntroImage: View = page.findViewById<View>(R.id.imgIntroImage)
        if (tag == 0) {
            imgIntroImage.alpha = 1 - abs(position)
            // Moves the image 1.5 widths against the scroll, for example -1500px at position 1 on
            // a 1000px page.
            imgIntroImage.translationX = (-pageWidth * position) * 1.5f
        }
    }
}
