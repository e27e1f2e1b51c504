// Stand-in for the native ad shown while a video is paused (ads are not rebuilt): an empty view.
package com.belverio.downloader.views

import android.content.Context
import android.view.View

class NativeAdView(context: Context) : View(context)
