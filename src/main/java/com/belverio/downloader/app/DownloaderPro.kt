/*
 * Application entry point that, on each process start, stores itself in a static field, starts the
 * ads SDK, builds the download library's task limit, creates the download folders on shared
 * storage and starts the ad blocker. It also supplies WorkManager's configuration.
 */
package com.belverio.downloader.app

import android.app.Application
import androidx.work.Configuration
import com.google.android.gms.ads.MobileAds
import com.huxq17.download.config.DownloadConfig
import com.belverio.downloader.helpers.AdBlockerHelper
import java.io.File

class DownloaderPro : Application(), Configuration.Provider {

    companion object {
        /**
         * Set at the start of onCreate; reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mInstance: DownloaderPro
    }

    override fun onCreate() {
        super.onCreate()

        mInstance = this
        initGoogleAds()
        configPump()
        makeDownloadFolder()
        AdBlockerHelper.getInstance(this).initialize()

        // Builds a task limit of 3 after configPump has already built one of 1.
        DownloadConfig.newBuilder()
            .setMaxRunningTaskNum(3)
            .build()
    }

    // No manifest merge brings WorkManager's start-up provider, so WorkManager asks the app.
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()

    private fun initGoogleAds() {
        MobileAds.initialize(this) {}
    }

    private fun makeDownloadFolder() {
        val folder = File("/storage/emulated/0/DownloaderPro/Downloads/")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val privateFolder = File("/storage/emulated/0/DownloaderPro/Downloads/.private")
        if (!privateFolder.exists()) {
            privateFolder.mkdirs()
        }

    }

    private fun configPump() {
        val builder = DownloadConfig.newBuilder()
        builder.setMaxRunningTaskNum(1).build()
    }
}
