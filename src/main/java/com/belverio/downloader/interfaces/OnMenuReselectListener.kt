/*
 * Callback contract for a reselected menu item and changes in home fragment visibility.
 */
package com.belverio.downloader.interfaces

import android.view.MenuItem

interface OnMenuReselectListener {
    fun menuReselect(menuItem: MenuItem)

    fun isHomeFragmentVisible(isVisible:Boolean)
}
