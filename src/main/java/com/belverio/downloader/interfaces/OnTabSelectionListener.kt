/*
 * Callback contract that passes the selected Tabs value, which may be null.
 */
package com.belverio.downloader.interfaces

import com.belverio.downloader.data.Tabs

interface OnTabSelectionListener {
    fun onTabSelect(tabs: Tabs?)
}
