/*
 * Builds the ViewModel factories for tabs, settings, history, bookmarks and downloads. Each public
 * provider runs the same chain: Context, then AppDatabase.getInstance, then the matching DAO, then
 * that repository's getInstance, then a new factory wrapping the repository. Callers therefore
 * need only a Context.
 */
package com.belverio.downloader.objects

import android.content.Context
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.BookmarkRepo
import com.belverio.downloader.data.DownloadsRepo
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.data.TabsRepo
import com.belverio.downloader.viewmodels.BookmarkViewModelFactory
import com.belverio.downloader.viewmodels.DownloadsViewModelFactory
import com.belverio.downloader.viewmodels.HistoryViewModelFactory
import com.belverio.downloader.viewmodels.SettingViewModelFactory
import com.belverio.downloader.viewmodels.ShowAllTabsViewModelFactory

object InjectorUtils {


    /**
     * Each private helper repeats that chain for one DAO. Supporting a new data type means adding
     * a repository helper here and a matching provide method below.
     */
    private fun getTabsRepo(context: Context): TabsRepo {
        return TabsRepo.getInstance(AppDatabase.getInstance(context).tabsDao())
    }


    private fun getSettingRepo(context: Context): SettingRepo {
        return SettingRepo.getInstance(AppDatabase.getInstance(context).settingDao())
    }


    private fun getHistoryRepo(context: Context): HistoryRepo {
        return HistoryRepo.getInstance(AppDatabase.getInstance(context).historyDao())
    }

    private fun getBookmarkRepo(context: Context): BookmarkRepo {
        return BookmarkRepo.getInstance(AppDatabase.getInstance(context).bookmarkDao())
    }

    private fun getDownloadsRepo(context: Context): DownloadsRepo {
        return DownloadsRepo.getInstance(AppDatabase.getInstance(context).downloadsDao())
    }

    /**
     * A new factory is created on every call. The repository it wraps comes from
     * TabsRepo.getInstance, so whether repeated calls share one repository depends on that method.
     */
    fun provideShowAllTabsDialogFactory(context: Context): ShowAllTabsViewModelFactory {
        return ShowAllTabsViewModelFactory(getTabsRepo(context))
    }

    fun provideSettingViewModelFactory(context: Context): SettingViewModelFactory {
        return SettingViewModelFactory(getSettingRepo(context))
    }

    fun provideHistoryViewModelFactory(context: Context): HistoryViewModelFactory {
        return HistoryViewModelFactory(getHistoryRepo(context))
    }

    fun provideBookmarkViewModelFactory(context: Context): BookmarkViewModelFactory {
        return BookmarkViewModelFactory(getBookmarkRepo(context))
    }

    fun provideDownloadsViewModelFactory(context: Context): DownloadsViewModelFactory {
        return DownloadsViewModelFactory(getDownloadsRepo(context))
    }
}
