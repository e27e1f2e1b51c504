/*
 * Room database holding bookmarks, history, settings, downloads and tabs, shared as one
 * process-wide instance. When the database file is first created, it queues a one-time
 * InitialWorker through WorkManager.
 */
package com.belverio.downloader.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.belverio.downloader.workers.InitialWorker

/**
 * Changing any entity's columns needs a higher version number and a migration before Room will
 * open an existing file.
 */
@Database(entities = [Bookmark::class, History::class, Setting::class, Downloads::class, Tabs::class], version = 1)
@TypeConverters(value = [(Converter::class)])
abstract class AppDatabase : RoomDatabase() {

    abstract fun bookmarkDao(): BookmarkDao
    abstract fun historyDao(): HistoryDao
    abstract fun settingDao(): SettingDao
    abstract fun downloadsDao(): DownloadsDao
    abstract fun tabsDao(): TabsDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside the lock stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java, "DownloadPro"
            ).addCallback(
                object : RoomDatabase.Callback() {
                    // Runs the initial setup work once, when the database file is first created
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        val request = OneTimeWorkRequestBuilder<InitialWorker>().build()
                        // Relies on the Application's WorkManager configuration, since no start-up
                        // provider initialises WorkManager.
                        WorkManager.getInstance(context).enqueue(request)
                    }
                }
            ).build()
        }
    }
}
