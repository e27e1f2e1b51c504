package com.belverio.downloader.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stand-in for the banner ad's place: an empty container, no ad is loaded into it.
 */
class BannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
