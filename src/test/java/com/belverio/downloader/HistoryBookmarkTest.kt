/*
 * Robolectric tests for the history and bookmark screens: grouped history rows, opening a visited
 * URL in the home WebView, bookmarking from history, and batch deletion with tick boxes in both
 * lists. Before each test the database and repository singletons are cleared by reflection, so a
 * new AppDatabase is built for that test's app files. Rows are inserted straight through the DAOs
 * before an activity is built. Lists fill asynchronously, so each check waits through waitUntil,
 * which advances the main looper until the adapter reaches the expected count.
 */
package com.belverio.downloader

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.adapters.BookmarkAdapter
import com.belverio.downloader.adapters.HistoryAdapter
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.BookmarkRepo
import com.belverio.downloader.data.History
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.dialogs.HistoryDeleteDialog
import com.belverio.downloader.fragments.HomeFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryBookmarkTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase

    @Before
    fun freshDatabase() {
        // Each test has new app files; drop the process-wide singletons that point at the last ones.
        for (c in listOf(AppDatabase::class.java, HistoryRepo::class.java, BookmarkRepo::class.java)) {
            // Setting the static instance to null makes getInstance build objects for this test's
            // application.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        db = AppDatabase.getInstance(app)
        // The framework's clock (DateUtils.isToday) starts in 1970 here; the app's Calendar reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * Polls for up to 10 s, running 20 ms of main-looper work per round. Unlike a try-wrapped
     * check, an exception from check fails the test at once.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /**
     * Reads the URL last loaded by the newest WebView in the container. A null container has no
     * children, so the result is null.
     */
    private fun loadedUrl(container: android.view.ViewGroup?): String? =
        (0 until (container?.childCount ?: 0)).map { container!!.getChildAt(it) }
            .filterIsInstance<android.webkit.WebView>().lastOrNull()?.let { shadowOf(it).lastLoadedUrl }

    private fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
        // Without the item animator, updates are laid out at once, and waiting until no layout is
        // requested lets the lookup see the current rows.
        itemAnimator = null
        waitUntil { !isLayoutRequested }
        // Fails with a null error if the position has no bound holder.
        return findViewHolderForAdapterPosition(position)!!
    }

    private fun confirmDelete(activity: androidx.appcompat.app.AppCompatActivity) {
        activity.findViewById<View>(R.id.img_delete).performClick()
        // Runs the posted fragment transaction so the delete dialog exists before it is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<HistoryDeleteDialog>().single()
        dialog.dialog!!.findViewById<Button>(R.id.btn_delete).performClick()
    }

    private fun visit(url: String, daysAgo: Int) = runBlocking {
        // The date is counted back by whole days from the real clock: daysAgo 5 gives five days
        // before now.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        // runBlocking makes sure the row is stored before the caller builds an activity.
        db.historyDao().insert(History(null, null, "Title $url", url, date))
    }

    @Test
    fun historyShowsGroupedRowsAndTapOpensUrlInHome() {
        visit("https://old.example/", 5)
        visit("https://new.example/", 0)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_history)
        val adapter = recycler.adapter as HistoryAdapter
        // Two visits on different days give four items: a date separator before each row.
        waitUntil { adapter.itemCount == 4 }
        // Separators are marked with "#" so that headers and URLs can be checked in one list.
        val rows = adapter.currentList.map { if (it.isSeparator) "#" + it.dateTitle else it.siteUrl }
        val old = java.text.SimpleDateFormat("dd, MMM yy").format(
            Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -5) }.time)
        // The newest day comes first and is titled "Today"; older days use the "dd, MMM yy"
        // format.
        assertEquals(listOf("#Today", "https://new.example/", "#$old", "https://old.example/"), rows)

        recycler.holderAt(3).itemView.performClick()
        // Tapping a row closes the history screen and leaves the URL in HomeFragment.externalLink.
        assertTrue(activity.isFinishing)
        assertEquals("https://old.example/", HomeFragment.externalLink)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A MainActivity built afterwards must pick up that link and load it in its WebView.
        waitUntil { loadedUrl(main.findViewById(R.id.linearWebViewContainer)) == "https://old.example/" }
    }

    @Test
    fun deleteRemovesOnlyRowsTickedInTheCurrentSelection() {
        visit("https://a.example/", 0)
        visit("https://b.example/", 0)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_history)
        val adapter = recycler.adapter as HistoryAdapter
        // Both visits are from today, so one separator precedes the two rows.
        waitUntil { adapter.itemCount == 3 }
        fun tick(url: String) {
            val pos = adapter.currentList.indexOfFirst { it.siteUrl == url }
            (recycler.holderAt(pos) as HistoryAdapter.ContentViewHolder)
                .itemHistoryContentBinding.checkboxSelect.performClick()
        }
        // Tick a.example, leave selection mode with Back, then come back and tick only b.example.
        activity.findViewById<View>(R.id.img_delete).performClick()
        waitUntil { recycler.holderAt(1).itemView.findViewById<CheckBox>(R.id.checkbox_select).isShown }
        tick("https://a.example/")
        // Back leaves selection mode, and the tick on a.example must not carry over into the next
        // selection.
        activity.onBackPressed()
        activity.findViewById<View>(R.id.img_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tick("https://b.example/")
        confirmDelete(activity)
        // Only b.example is removed, which leaves the separator and a.example.
        waitUntil { adapter.itemCount == 2 }
        assertEquals("https://a.example/", adapter.currentList[1].siteUrl)
    }

    @Test
    fun starBookmarksHistoryRowShownInBookmarks() {
        visit("https://star.example/", 0)
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val recycler = history.findViewById<RecyclerView>(R.id.recycler_history)
        // A separator at position 0 and the single visit at position 1.
        waitUntil { recycler.adapter!!.itemCount == 2 }
        recycler.holderAt(1).itemView.findViewById<View>(R.id.img_history_add_bookmark).performClick()
        // The star writes the bookmark asynchronously, so the test polls the DAO until the URL is
        // stored.
        waitUntil { runBlocking { db.bookmarkDao().isBookmarked("https://star.example/") } }

        val bookmarks = Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
        val adapter = bookmarks.findViewById<RecyclerView>(R.id.recycler_bookmark).adapter as BookmarkAdapter
        waitUntil { adapter.itemCount == 1 }
        // The bookmark takes the history row's title.
        assertEquals("Title https://star.example/", adapter.currentList[0].mainTitle)
    }

    @Test
    fun tickedRowStaysTickedWhenBoundAgain() {
        visit("https://h.example/", 0)
        runBlocking { db.bookmarkDao().insert(Bookmark(image = null, mainTitle = "B", siteUrl = "https://b.example/")) }
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val bookmarks = Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
        for ((activity, list) in listOf(history to R.id.recycler_history, bookmarks to R.id.recycler_bookmark)) {
            val recycler = activity.findViewById<RecyclerView>(list)
            // History rows start at 1 because a separator occupies position 0; bookmarks have no
            // separator.
            val row = if (activity === history) 1 else 0
            waitUntil { recycler.adapter!!.itemCount == row + 1 }
            activity.findViewById<View>(R.id.img_delete).performClick()
            waitUntil { recycler.holderAt(row).itemView.findViewById<CheckBox>(R.id.checkbox_select).isShown }
            val holder = recycler.holderAt(row)
            holder.itemView.findViewById<CheckBox>(R.id.checkbox_select).performClick()
            // Scrolled off and back: the same row is bound again.
            @Suppress("UNCHECKED_CAST")
            val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Binding the same holder again mimics a row scrolled off and back; the tick must come
            // from the adapter's selection, not from the view's old state.
            adapter.onBindViewHolder(holder, row)
            assertTrue(holder.itemView.findViewById<CheckBox>(R.id.checkbox_select).isChecked)
        }
    }

    @Test
    fun allTickedBookmarksAreDeleted() {
        runBlocking {
            db.bookmarkDao().insert(Bookmark(image = null, mainTitle = "A", siteUrl = "https://a.example/"))
            db.bookmarkDao().insert(Bookmark(image = null, mainTitle = "B", siteUrl = "https://b.example/"))
        }
        val activity = Robolectric.buildActivity(BookmarkActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recycler_bookmark).adapter as BookmarkAdapter
        waitUntil { adapter.itemCount == 2 }
        activity.findViewById<View>(R.id.img_delete).performClick()
        activity.findViewById<CheckBox>(R.id.checkbox_all).performClick()
        // Select-all records both bookmarks' URLs in the adapter's list of rows to delete.
        assertEquals(2, adapter.siteUrlList.size)
        confirmDelete(activity)
        waitUntil { adapter.itemCount == 0 }
    }
}
