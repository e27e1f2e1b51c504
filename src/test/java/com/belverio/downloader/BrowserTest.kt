/*
 * End-to-end Robolectric tests of the browser screen. Each test goes from the launcher activity
 * into MainActivity, calls the WebView's client and chrome callbacks by hand, and checks the
 * database rows, dialogs and views that result. A local HttpServer on a free loopback port serves
 * an HTML page for any path and 64 bytes of video for .mp4 paths. settle idles the main looper
 * until a condition holds or about four seconds pass, because Room and the workers finish on other
 * threads. rows reads the app database directly, so assertions see what was actually stored.
 */
package com.belverio.downloader

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Setting
import com.belverio.downloader.dialogs.NoLinkGetDialog
import com.belverio.downloader.fragments.HistoryFragment
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.fragments.ParseVideoFromWebViewUrlCallback
import com.belverio.downloader.fragments.SettingFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belverio.downloader.model.DownloadVideoData
import com.google.android.material.tabs.TabLayout
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The browser (Home) through MainActivity; Robolectric's WebView loads nothing, so its callbacks are driven here. */
@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and base is built from the bound address after
        // start.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val video = ex.requestURI.path.endsWith(".mp4")
            // Every path not ending in .mp4 gets the same page, titled Local, which embeds
            // /clip.mp4.
            val body = if (video) ByteArray(64) else "<html><head><title>Local</title></head><body><video src=\"/clip.mp4\"></video></body></html>".toByteArray()
            ex.responseHeaders.add("Content-Type", if (video) "video/mp4" else "text/html")
            // The declared length equals the body size, so the response is complete once the body
            // is written.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    /**
     * Stops with no delay, so each test's server is gone before the next one starts.
     */
    @After
    fun stopServer() = server.stop(0)

    /** Lets Room, WorkManager and parser threads finish, running what they post to the main thread. */
    private fun settle(until: () -> Boolean = { false }) {
        // Runs up to 80 rounds of idling and a 50 ms sleep, about 4 s in all, and returns early
        // once until is true. If until never holds it just falls through, and the next assertion
        // reports the failure.
        repeat(80) { shadowOf(Looper.getMainLooper()).idle(); if (until()) return; Thread.sleep(50) }
    }

    /**
     * The home screen is found by its fragment tag; if it is missing, the cast throws.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment

    /** The launcher screen's "start download" button opens MainActivity. */
    private fun launch(): MainActivity {
        val start = Robolectric.buildActivity(HowToUseDownloadActivity::class.java).setup().get()
        start.findViewById<View>(R.id.btnStartDownload).performClick()
        // Opening the database queues the start-up worker that writes the settings row and the first tab.
        settle { rows("SELECT id FROM settings").isNotEmpty() && rows("SELECT id FROM table_tabs").isNotEmpty() }
        // The intent the launcher started is replayed into a new MainActivity. The wait below ends
        // once the fragment has loaded the setting and the current tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        settle { home(main).setting != null && home(main).currentTab != null }
        return main
    }

    /**
     * Queries Room's open helper directly and turns each row into a list of column strings. One
     * row with id 1 gives [["1"]].
     */
    private fun rows(sql: String): List<List<String?>> =
        AppDatabase.getInstance(app).openHelper.readableDatabase.query(sql).use { c ->
            List(c.count) { c.moveToPosition(it); List(c.columnCount) { i -> c.getString(i) } }
        }

    /** Types into the address bar and presses the keyboard's search key. */
    private fun type(main: MainActivity, text: String): WebView {
        val field = main.findViewById<EditText>(R.id.txtSiteUrl)
        field.setText(text)
        // The search action is what the address bar reacts to; the WebView returned is the one
        // asked to load.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return home(main).webView!!
    }

    private fun changeSetting(main: MainActivity, change: (Setting) -> Unit) {
        val h = home(main)
        val setting = h.setting!!
        change(setting)
        // Saves through the repo, then settles so the fragment's observers see the change before
        // the next step.
        runBlocking { h.settingRepo.update(setting) }
        settle()
    }

    private fun menu(main: MainActivity, row: Int) {
        main.findViewById<View>(R.id.imgHomeMenu).performClick()
        // The menu is a PopupWindow. Robolectric's latest popup is the one just opened, and the
        // row is clicked by its id.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(row).performClick()
        settle()
    }

    @Test
    fun startPageUrlOrWordsTitleIntoTabAndHistory() {
        val main = launch()
        val h = home(main)
        listOf(R.id.linearGoogle, R.id.linearVimeo, R.id.linearDailymotion, R.id.linearFacebook, R.id.linearInstagram)
            .forEach { assertTrue(main.findViewById<View>(it).isShown) }
        val pager = main.findViewById<ViewPager>(R.id.viewPagerHistoryBookmark)
        assertEquals(listOf("History", "Bookmarks"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(2, main.findViewById<TabLayout>(R.id.tabHistoryBookmark).tabCount)

        val page = "$base/page"
        val wv = type(main, page)
        // The typed URL is loaded unchanged, and the start page's container is hidden once a page
        // loads.
        assertEquals(page, shadowOf(wv).lastLoadedUrl)
        assertEquals(View.GONE, main.findViewById<View>(R.id.coordinatorTest).visibility)
        val chrome = shadowOf(wv).webChromeClient
        // Progress arrives before any title, and the address bar must still show the page URL.
        chrome.onProgressChanged(wv, 40)
        assertEquals(page, main.findViewById<EditText>(R.id.txtSiteUrl).text.toString())
        chrome.onReceivedTitle(wv, "Local")
        chrome.onReceivedIcon(wv, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val id = h.currentTab!!.id
        val historyList = { h.childFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_history) }
        // Waits for both the history row and the history list's adapter, since both are set up off
        // the test thread.
        settle { rows("SELECT id FROM history WHERE siteUrl='$page'").isNotEmpty() && historyList().adapter != null }
        // The tab row and the history row both store the WebView's title with the page URL.
        assertEquals(listOf(wv.title, page), rows("SELECT title, siteUrl FROM table_tabs WHERE id=$id").single())
        assertEquals(listOf(wv.title, page), rows("SELECT title, siteUrl FROM history WHERE siteUrl='$page'").single())
        assertTrue(historyList().adapter!!.itemCount > 0)

        changeSetting(main) { it.searchEngine = "Bing" }
        // Words that are not a URL become a search on the chosen engine, with spaces encoded as
        // plus.
        assertEquals("https://www.bing.com/search?q=cat+videos", shadowOf(type(main, "cat videos")).lastLoadedUrl)
    }

    @Test
    fun videoOnPageLightsDownloadButtonElseNoLinkDialog_adsBlocked() {
        val main = launch()
        val h = home(main)
        val wv = type(main, "$base/page")
        val client = shadowOf(wv).webViewClient
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Local")
        // Reporting a .mp4 resource is what lights up the download button.
        client.onLoadResource(wv, "$base/clip.mp4")
        val fab = main.findViewById<View>(R.id.fabDownload)
        val lit = ContextCompat.getColor(main, R.color.colorDownload)
        // The flash changes the tint in 500 ms steps on the main thread: step task by task to see it lit.
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one main-thread task at a time, sleeping 10 ms when the queue is empty, for up to
        // 400 steps. It stops as soon as the tint is lit, so a later flash step cannot switch it
        // off before the check.
        repeat(400) { if (fab.backgroundTintList!!.defaultColor != lit) { if (looper.isIdle) Thread.sleep(10); looper.runOneTask() } }
        assertEquals(lit, fab.backgroundTintList!!.defaultColor)
        fab.performClick()
        settle()
        val options = main.supportFragmentManager.findFragmentByTag("DownloadOptionDialog")!!
        // The options dialog's arguments carry the parsed video data; its first resolution must
        // link to the clip reported above.
        val data = options.requireArguments().getSerializable("download_data_simple_data") as DownloadVideoData
        assertEquals("$base/clip.mp4", data.videoResolution[0].videoLink)
        (options as DialogFragment).dismissAllowingStateLoss()


        val other = type(main, "$base/plain")
        shadowOf(other).webChromeClient.onReceivedTitle(other, "Plain")
        fab.performClick()
        settle()
        // A page that reported no video gets the no-link dialog instead.
        assertTrue(main.supportFragmentManager.findFragmentByTag("NoLinkGetDialog") is NoLinkGetDialog)

        // The first line containing a dot in the bundled ad_host.txt supplies a host to build ad
        // URLs from.
        val adHost = app.assets.open("ad_host.txt").bufferedReader().useLines { l -> l.first { it.contains('.') } }.trim()
        val adClient = shadowOf(other).webViewClient
        changeSetting(main) { it.isBlockAds = true }
        // With blocking on, a request to that host gets an empty response. A normal page, and the
        // same host once blocking is off, return null, so the WebView loads them itself.
        assertEquals(0, adClient.shouldInterceptRequest(other, "http://ads.$adHost/a.js")!!.data.available())
        assertNull(adClient.shouldInterceptRequest(other, "$base/page"))
        changeSetting(main) { it.isBlockAds = false }
        assertNull(adClient.shouldInterceptRequest(other, "http://ads.$adHost/b.js"))
    }

    @Test
    fun tabsPreviousNextBackAndExit() {
        val main = launch()
        val h = home(main)
        val tabs = { rows("SELECT id FROM table_tabs").map { it[0]!!.toInt() } }
        val before = tabs().size
        main.findViewById<View>(R.id.imgShowTab).performClick()
        settle()
        var dialog = main.supportFragmentManager.findFragmentByTag("ShowAllTabsDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.img_add_tab).performClick()
        // Waits until a tab row is added and the fragment has switched to it, the one with the
        // highest id.
        settle { tabs().size == before + 1 && h.currentTab?.id == tabs().max() }
        assertEquals(before + 1, tabs().size)
        assertEquals(tabs().max(), h.currentTab!!.id)
        main.findViewById<View>(R.id.imgShowTab).performClick()
        settle()
        dialog = main.supportFragmentManager.findFragmentByTag("ShowAllTabsDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.img_delete_all_tab).performClick()
        settle()
        (dialog.childFragmentManager.fragments.single() as DialogFragment).dialog!!.findViewById<View>(R.id.btn_delete).performClick()
        // Deleting all tabs still leaves exactly one tab row.
        settle { tabs().size == 1 }
        assertEquals(1, tabs().size)

        val wv = type(main, "$base/a")
        // Two entries are pushed onto Robolectric's WebView history so the previous, next and back
        // steps have somewhere to go.
        shadowOf(wv).pushEntryToHistory("$base/a")
        shadowOf(wv).pushEntryToHistory("$base/b")
        main.findViewById<View>(1001).performClick()
        assertEquals("$base/a", wv.url)
        main.findViewById<View>(1002).performClick()
        assertEquals("$base/b", wv.url)
        main.onBackPressed()
        assertEquals("$base/a", wv.url)
        // With no history left, a back press destroys the WebView and shows the start page again;
        // the next press asks to exit.
        main.onBackPressed()
        assertTrue(shadowOf(wv).wasDestroyCalled())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.coordinatorTest).visibility)
        main.onBackPressed()
        settle()
        (h.childFragmentManager.findFragmentByTag("ConfirmExitDialog") as DialogFragment).dialog!!.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun blankHomePageKeepsOneWebViewWhenALinkComesBack() {
        val main = launch()
        // With the blank homepage, a link picked from history must load in the existing WebView
        // rather than add a second one.
        changeSetting(main) { it.homePage = "Blank Page" }
        type(main, "$base/a")
        HistoryFragment.onHistoryBookmarkSelect!!.onSelect("$base/b")
        settle()
        assertEquals(1, main.findViewById<ViewGroup>(R.id.linearWebViewContainer).childCount)
        assertEquals("$base/b", shadowOf(home(main).webView!!).lastLoadedUrl)
        // Puts the homepage setting back to Default for the stored row.
        changeSetting(main) { it.homePage = "Default" }
    }

    @Test
    fun downloadButtonOnBlankPageAndMenuOnJustOpenedLink() {
        val main = launch()
        // The link is read from the tab before the page reports any progress.
        val page = "$base/fresh"
        val marks = rows("SELECT id FROM bookmark").size
        type(main, page)
        menu(main, R.id.relAddBookmark)
        settle { rows("SELECT id FROM bookmark").size > marks }
        assertEquals(listOf(page), rows("SELECT siteUrl FROM bookmark ORDER BY id DESC LIMIT 1").single())
        menu(main, R.id.relCopyLink)
        assertEquals(page, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        changeSetting(main) { it.homePage = "Blank Page" }
        // A new MainActivity opened on the blank homepage has no page loaded, so the download
        // button shows the no-link dialog.
        val blank = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { home(blank).webView != null }
        blank.findViewById<View>(R.id.fabDownload).performClick()
        settle()
        assertTrue(blank.supportFragmentManager.findFragmentByTag("NoLinkGetDialog") is NoLinkGetDialog)
        changeSetting(blank) { it.homePage = "Default" }
    }

    @Test
    fun pageResultsAfterHomeIsClosedAreDropped() {
        val main = launch()
        val h = home(main)
        val wv = type(main, "$base/page")
        val errors = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions on any thread are collected instead of crashing, so failures in work
        // posted after the fragment is gone end up in errors.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        try {
            h.showDownloadButtonWithAnimation()
            ParseVideoFromWebViewUrlCallback(h).invoke(null)
            shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Local")
            // The fragment is removed while the button animation, the parse result and the title
            // handling are still pending.
            main.supportFragmentManager.beginTransaction().remove(h).commitNow()
            // Advances the main looper's clock by four seconds, so delayed posts run against the
            // removed fragment.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
            assertEquals(emptyList<Throwable>(), errors)
            shadowOf(wv).webChromeClient.onReceivedIcon(wv, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
            settle()
        } finally {
            // Restores the previous handler even if an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun tabBarFollowsTheShownTabAcrossStartExtraBackAndRecreation() {
        launch()
        // This extra opens MainActivity on the settings tab.
        val start = Intent(app, MainActivity::class.java).putExtra("initial_main_fragment", R.id.navigation_setting)
        val controller = Robolectric.buildActivity(MainActivity::class.java, start).setup()
        settle()
        val bar = { controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId }
        val settings = { controller.get().supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single() }
        assertEquals(R.id.navigation_setting, bar())
        assertTrue(settings().isVisible)

        controller.recreate()
        settle()
        val main = controller.get()
        // After recreate the container must still hold exactly three children, so restoring does
        // not add the fragments a second time.
        assertEquals(3, main.findViewById<ViewGroup>(R.id.fragment_container).childCount)
        assertEquals(R.id.navigation_setting, bar())
        assertTrue(settings().isVisible)
        assertFalse(home(main).isVisible)

        // Back from settings returns to the home tab; back again on home opens the exit
        // confirmation.
        main.onBackPressed()
        settle()
        assertEquals(R.id.navigation_home, bar())
        assertTrue(home(main).isVisible)
        assertFalse(settings().isVisible)
        main.onBackPressed()
        settle()
        assertTrue(home(main).childFragmentManager.findFragmentByTag("ConfirmExitDialog") is DialogFragment)
    }

    @Test
    fun viewIntentOpensUrlInHome() {
        launch()
        val url = "$base/shared"
        // A VIEW intent carrying a URL is loaded in the home WebView once it exists.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        settle { home(main).webView != null }
        assertEquals(url, shadowOf(home(main).webView!!).lastLoadedUrl)

    }

    @Test
    fun menuAddsBookmarkAndClearsHistory() {
        val main = launch()
        val page = "$base/mark"
        val wv = type(main, page)
        // Progress, title and icon are reported as a loading page would report them, which lets
        // the history row be written.
        shadowOf(wv).webChromeClient.onProgressChanged(wv, 30)
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Mark")
        shadowOf(wv).webChromeClient.onReceivedIcon(wv, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        settle { rows("SELECT id FROM history").isNotEmpty() }
        menu(main, R.id.relAddBookmark)
        settle { rows("SELECT id FROM bookmark WHERE siteUrl='$page'").isNotEmpty() }
        // The bookmark stores the WebView's title as its main title, next to the page URL.
        assertEquals(listOf(wv.title, page), rows("SELECT mainTitle, siteUrl FROM bookmark WHERE siteUrl='$page'").single())
        menu(main, R.id.relClearHistory)
        (home(main).childFragmentManager.findFragmentByTag("HistoryDeleteDialog") as DialogFragment).dialog!!.findViewById<View>(R.id.btn_delete).performClick()
        // Confirming the delete dialog empties the history table.
        settle { rows("SELECT id FROM history").isEmpty() }
        assertEquals(0, rows("SELECT id FROM history").size)
    }
}
