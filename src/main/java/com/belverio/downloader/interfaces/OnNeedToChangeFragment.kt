/*
 * Callback contract with one method, taking no arguments, that asks the implementer to change
 * fragment.
 */
package com.belverio.downloader.interfaces

interface OnNeedToChangeFragment {
    fun changeFragment()
}
