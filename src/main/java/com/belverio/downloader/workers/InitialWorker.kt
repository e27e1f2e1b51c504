/*
 * Seeds the app database with a starting tab and a default settings row when run as background
 * work. It opens the shared database, inserts the tab, then inserts the settings record, and
 * reports success only once the settings insert completes. Any exception outside the tab insert is
 * printed with the class name and turns into a failed result.
 */
package com.belverio.downloader.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.Tabs
import kotlinx.coroutines.coroutineScope

class InitialWorker(
	context: Context,
	workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {
	override suspend fun doWork(): Result = coroutineScope {
		try {
			val db = AppDatabase.getInstance(applicationContext)
			// A failed tab insert does not stop the settings from being stored
			try {
				db.tabsDao().insert(getTab())
			} catch (_: Exception) {
			}
			db.settingDao().insert(getSettings())
			
			Result.success()
		} catch (exception: Exception) {
			println("${javaClass.simpleName} ${exception.message}")
			Result.failure()
		}
	}
	
	private fun getTab() = Tabs(null, null, "Homepage", null)
	
	/**
	 * Id is fixed at 1, so every run writes the same settings key.
	 */
	private fun getSettings() = Setting(
		id = 1,
		downloadLocation = "/storage/emulated/0/DownloaderPro/Downloads",
		downloadOverWifi = false,
		homePage = "Default",
		isBlockAds = false,
		savePassword = false,
		searchEngine = "Google",
		incognitoOn = false,
		isPrivateFolder = false,
		privateDownloadLocation = "/storage/emulated/0/DownloaderPro/Downloads/.private",
		desktopModeOn = false,
		selectedLanguage = "English",
		languageCode = "en"
	)
}
