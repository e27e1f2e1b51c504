package com.belverio.downloader.views

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * The resolution grid of the download-options sheet.
 */
class CustomGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs)
