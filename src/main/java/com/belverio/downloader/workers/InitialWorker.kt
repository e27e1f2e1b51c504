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
	/**
	 * Any exception from getting the database or inserting the settings is caught here and
	 * reported as Result.failure(), so WorkManager does not retry this work.
	 */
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
	
	/**
	 * The first tab has only the "Homepage" label set; its other three fields are null.
	 */
	private fun getTab() = Tabs(null, null, "Homepage", null)
	
	/**
	 * The private download path is a dot-prefixed folder inside the default download path.
	 */
	private fun getSettings() = Setting(
		downloadSavePath = "/storage/emulated/0/DownloaderPro/Downloads",
		isDownloadCompleted = true,
		theme = "Default",
		isDynamicTheme = false,
		isAutoClipboard = true,
		searchEngine = "Google",
		downloadConcurrently = false,
		saveDownloadAsHistory = true,
		savePrivateDownloadPath = "/storage/emulated/0/DownloaderPro/Downloads/.private",
		openNewTabOnLink = false,
		language = "English",
		languageCode = "en"
	)
}
