/*
 * Robolectric tests that start the application and check what its first run leaves behind: the
 * private download folder, the ad host list, the seeded settings row and first tab. They also
 * check that bookmarks, history, tabs and downloads go into and come back out of their repository
 * singletons. Results arrive through LiveData, so the top-level await extension drives the main
 * looper until a wanted value shows up.
 */
package com.belverio.downloader

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.belverio.downloader.app.DownloaderPro
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.BookmarkRepo
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.data.DownloadsRepo
import com.belverio.downloader.data.History
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.data.Tabs
import com.belverio.downloader.data.TabsRepo
import com.belverio.downloader.helpers.AdBlockerHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** Waits (running the main looper) until the LiveData holds a value that passes [done]. */
fun <T> LiveData<T>.await(done: (T?) -> Boolean = { it != null }): T? {
    var seen: T? = null
    val observer = Observer<T> { seen = it }
    observeForever(observer)
    // Up to 400 rounds with a 25 ms sleep bound the wait to about 10 seconds plus looper time. On
    // timeout the last seen value, possibly null, is returned instead of failing.
    for (i in 0 until 400) {
        // Robolectric runs the main looper only when told to, so idling it delivers values that
        // were posted from background threads to the observer.
        shadowOf(Looper.getMainLooper()).idle()
        if (done(seen)) break
        Thread.sleep(25)
    }
    // Removing the observer stops a forever observer from outliving the call and receiving later
    // values.
    removeObserver(observer)
    return seen
}

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val app = RuntimeEnvironment.getApplication() as DownloaderPro
    /**
     * A getter rather than a stored value, so each use asks AppDatabase for its current instance.
     */
    private val db get() = AppDatabase.getInstance(app)

    @Test
    fun startMakesDownloadFoldersAndLoadsAdHosts() {
        val private = File("/storage/emulated/0/DownloaderPro/Downloads/.private")
        // Deleting the folder first means the assertion proves that startup recreates it.
        private.deleteRecursively()
        // Robolectric has already created the application, so this reruns its startup work after
        // the folder is gone.
        app.onCreate()
        assertTrue(private.isDirectory)

        val blocker = AdBlockerHelper.getInstance(app)
        // The host list loads in the background. This polls up to 200 times, 10 ms apart, until
        // the bare domain is recognised.
        for (i in 0 until 200) if (!blocker.isAd("https://doubleclick.net/")) Thread.sleep(10)
        // A subdomain counts as an ad. The same text inside a path, or a string that is not a URL,
        // does not.
        assertTrue(blocker.isAd("https://ad.doubleclick.net/pixel?x=1"))
        assertFalse(blocker.isAd("https://example.org/doubleclick.net"))
        assertFalse(blocker.isAd("not a url"))
    }

    @Test
    fun firstOpenSeedsSettingsAndFirstTab() {
        val setting = SettingRepo.getInstance(db.settingDao()).settings.await()!!
        assertEquals(1, setting.id)
        assertEquals("/storage/emulated/0/DownloaderPro/Downloads", setting.downloadLocation)
        assertEquals(false, setting.isPrivateFolder)
        // The condition waits for a non-empty list, not just a non-null one, because an empty list
        // can arrive before the seeded tab.
        val tabs = TabsRepo.getInstance(db.tabsDao()).getTabs().await { !it.isNullOrEmpty() }!!
        assertEquals("Homepage", tabs.first().title)
    }

    @Test
    fun rowsGoInAndComeBackThroughTheirRepos() = runBlocking {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val bookmarks = BookmarkRepo.getInstance(db.bookmarkDao())
        bookmarks.insert(Bookmark(null, null, "Old", "http://old.test/", yesterday))
        // Named arguments leave the date to its default. The expected order, New before Old, puts
        // the default-dated row ahead of yesterday's.
        bookmarks.insert(Bookmark(image = null, mainTitle = "New", siteUrl = "http://new.test/"))
        assertEquals(listOf("New", "Old"), bookmarks.getBookMark().await { it?.size == 2 }!!.map { it.mainTitle })
        assertTrue(bookmarks.isBookmarked("http://old.test/"))
        assertFalse(bookmarks.isBookmarked("http://other.test/"))

        val history = HistoryRepo.getInstance(db.historyDao())
        history.insert(History(null, null, "Before", "http://a.test/", yesterday))
        // The expected order puts this row, which has a null date, ahead of yesterday's.
        history.insert(History(null, null, "Now", "http://b.test/", null))
        assertEquals(listOf("Now", "Before"), history.getHistory().await { it?.size == 2 }!!.map { it.title })

        val tabs = TabsRepo.getInstance(db.tabsDao())
        // insert returns the new row id as a Long. The wait compares it as an Int against the tab
        // ids, because the seeded tab may be listed too.
        val id = tabs.insert(Tabs(null, null, "Page", "http://c.test/"))
        assertTrue(tabs.getTabs().await { l -> l.orEmpty().any { it.id == id.toInt() } }!!.any { it.siteUrl == "http://c.test/" })

        val downloads = DownloadsRepo.getInstance(db.downloadsDao())
        downloads.insertDownload(Downloads(null, "http://d.test/", "/tmp/v.mp4", "v", "42"))
        assertEquals("42", downloads.getDownloads().await { !it.isNullOrEmpty() }!!.first().downloadId)
    }
}
