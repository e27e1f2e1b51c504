/*
 * Callback contract that forwards an activity result's request code, result code and optional
 * Intent.
 */
package com.belverio.downloader.interfaces

import android.content.Intent

interface OnActivityResult {

    fun onActivityResult(requestCode:Int,resultCode:Int,data: Intent?)
}
