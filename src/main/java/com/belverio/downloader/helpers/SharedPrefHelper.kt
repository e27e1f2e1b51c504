/*
 * Thin wrapper over one private preferences file that stores and reads ints and booleans.
 */
package com.belverio.downloader.helpers

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.belverio.downloader.app.DownloaderPro

class SharedPrefHelper {
    /**
     * Opened on first use, so DownloaderPro.mInstance must already be set by then.
     */
    private val pref: SharedPreferences by lazy {
        DownloaderPro.mInstance.getSharedPreferences("downloader_pro", MODE_PRIVATE)
    }

    fun putInt(key: String, value: Int) {
        pref.edit().putInt(key, value).apply()
    }
    fun putBoolean(key: String,value:Boolean){
        pref.edit().putBoolean(key, value).apply()
    }
    /**
     * A missing key reads as 1 here and as true in getBoolean.
     */
    fun getInt(key: String): Int {
       return  pref.getInt(key,1)
    }
    fun getBoolean(key: String):Boolean{
        return  pref.getBoolean(key,true)
    }
}
