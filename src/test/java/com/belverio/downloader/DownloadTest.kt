/*
 * Robolectric tests that drive MainActivity's download option sheet against a local HttpServer and
 * check what lands on disk and in the Downloads table. setUp clears several singletons by
 * reflection and starts the server, whose handler serves bytes derived from each path. It then
 * waits for the first-run settings row and points downloadLocation at a temp folder before
 * building the activity. Tests queue plain and M3U8 downloads, and hold one segment on the release
 * latch to keep a download in progress. They also flip the wifi-only setting and shape the network
 * through shadows. Results come from background threads, so waitUntil polls while idling the main
 * looper.
 */
package com.belverio.downloader

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.dialogs.DownloadOptionDialog
import com.belverio.downloader.dialogs.DownloadOverWifiDialog
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.M3U8VideoDetails.VideoResolutionAndTsFile
import com.belverio.downloader.model.VideoResolution
import com.belverio.downloader.views.CustomGridView
import com.huxq17.download.Pump
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.Serializable
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opens the held /v2/s2.ts request. tearDown also counts it down, so a blocked handler thread
     * is freed before the server stops; an extra countDown does nothing.
     */
    private val release = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var dir: File
    private lateinit var home: MainActivity

    /** Each path serves its own bytes, /chunked* without a length; /missing* answers 404; /v2/s2.ts waits for [release]. */
    private fun body(path: String) = "$path;".repeat(700).toByteArray()

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Before
    fun setUp() {
        // Process-wide singletons keep the context and database of an earlier test.
        for ((c, f) in listOf(AppDatabase::class.java to "instance", PumpHelper::class.java to "INSTANCE",
                M3U8DownloadHelper::class.java to "instance") + listOf("Setting", "Downloads")
                .map { Class.forName("com.belverio.downloader.data.${it}Repo") to "instance" }) {
            // Nulling each static field makes the next getInstance build a fresh object with this
            // test's application and database.
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        dir = Files.createTempDirectory("download").toFile()
        // Port 0 lets the system pick a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool lets the held /v2/s2.ts request block without stopping other requests from
        // being served.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            // The 20-second cap lets a test that never releases the latch still finish.
            if (path == "/v2/s2.ts") release.await(20, TimeUnit.SECONDS)
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1)
            } else {
                // A length of 0 makes HttpServer use chunked encoding, so /chunked paths arrive
                // without a Content-Length.
                ex.sendResponseHeaders(200, if (path.startsWith("/chunked")) 0 else body(path).size.toLong())
                ex.responseBody.write(body(path))
            }
            ex.close()
        }
        server.start()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The settings row comes from the app's first-run worker; downloads go to [dir].
        waitUntil { db.query("SELECT id FROM settings WHERE id = 1").use { it.count == 1 } }
        // Besides turning wifi-only off, this sets downloadLocation to dir and turns off the
        // private folder, so files land where the tests read them.
        wifiOnly(false)
        // The activity is built only after the settings row exists and has been redirected.
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        release.countDown()
        server.stop(0)
        dir.deleteRecursively()
    }

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            // idleFor advances the main looper clock by 20 ms, so delayed posts run as well as due
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // A check that throws, for example on a view or row not there yet, counts as not met.
            if (runCatching(check).getOrDefault(false)) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /**
     * Raw SQLite access through Room's open helper. It is a getter, so it follows the fresh
     * AppDatabase created after setUp's reset.
     */
    private val db get() = AppDatabase.getInstance(app).openHelper.writableDatabase

    private fun wifiOnly(on: Boolean) {
        db.execSQL("UPDATE settings SET downloadLocation = ?, isPrivateFolder = 0, downloadOverWifi = ? WHERE id = 1",
            arrayOf(dir.path, if (on) 1 else 0))
    }

    /**
     * Returns (downloadLocation, downloadFrom) pairs in cursor order; an empty table gives an
     * empty list.
     */
    private fun rows() = db.query("SELECT downloadLocation, downloadFrom FROM Downloads").use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
    }

    /** Opens the sheet for [data], taps cell [pick], then Download. */
    private fun download(key: String, data: Serializable, pick: Int): DownloadOptionDialog {
        val sheet = DownloadOptionDialog()
        sheet.arguments = Bundle().apply { putSerializable(key, data); putString("actual_link", "https://page/$pick") }
        sheet.show(home.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<CustomGridView>(R.id.gridDownloadOption).performItemClick(null, pick, pick.toLong())
        sheet.requireView().findViewById<Button>(R.id.btnDownload).performClick()
        // Idling lets the work posted by the Download tap start before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    private fun video(title: String, vararg paths: String) =
        DownloadVideoData(title, paths.map { VideoResolution(url(it), height = 360) }, 0, null, ".mp4")

    @Test
    fun sheetDownloadsTheChosenResolution() {
        // Pick 1 is the second resolution, /high.mp4, so the file must hold that path's bytes and
        // not /low.mp4's.
        download("download_data_simple_data", video("Clip", "/low.mp4", "/high.mp4"), 1)
        val file = File(dir, "Clip.mp4")
        // The file is read once its row exists, so the assertion depends on the row being written
        // after the file is complete.
        waitUntil { rows().isNotEmpty() }
        assertArrayEquals(body("/high.mp4"), file.readBytes())
        assertEquals(listOf(file.path to "https://page/1"), rows())
    }

    @Test
    fun m3u8DownloadsTheChosenVariantThenTheQueuedOne() {
        // Each variant lists three segment URLs, /v/s0.ts to /v/s2.ts.
        fun variant(v: String) = VideoResolutionAndTsFile(1, 1, (0..2).map { url("/$v/s$it.ts") })
        val first = M3U8VideoDetails("Show", null, 0, listOf(variant("v1"), variant("v2")))
        // Pick 1 chooses v2, whose s2.ts is held on release, so Show stays in progress.
        download("download_m3u8_data", first, 1)
        waitUntil { first.isDownloading }
        val next = M3U8VideoDetails("Next", null, 0, listOf(variant("v1")))
        download("download_m3u8_data", next, 0)
        // The second M3U8 is queued behind Show: it already has a filePath, but isDownloading
        // stays false until Show finishes.
        waitUntil { next.filePath != null }
        assertFalse(next.isDownloading)
        release.countDown()
        waitUntil { rows().size == 2 && !next.isDownloading }
        // The expected output is the three segment bodies appended in order s0, s1, s2.
        fun joined(v: String) = (0..2).map { body("/$v/s$it.ts") }.reduce { a, b -> a + b }
        assertArrayEquals(joined("v2"), File(dir, "Show.mp4").readBytes())
        assertArrayEquals(joined("v1"), File(dir, "Next.mp4").readBytes())
        // Rows appear in finishing order, Show before Next, each with the path its details object
        // reports.
        assertEquals(listOf(first.filePath, next.filePath), rows().map { it.first })
        // Once both are done, the helper's queue is empty.
        assertTrue(M3U8DownloadHelper.getInstance(home).m3u8VideoDetailsList.isEmpty())
    }

    @Test
    fun missingFileEndsAsReportedFailure() {
        download("download_data_simple_data", video("Gone", "/missing.mp4"), 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Downloading file not found.please try letter" }
        // Pump tasks are matched by id against the URL. The failed task must leave the downloading
        // list.
        waitUntil { Pump.getDownloadingList().none { it.id == url("/missing.mp4") } }
        assertFalse(File(dir, "Gone.mp4").exists())
        assertTrue(rows().isEmpty())
    }

    @Test
    fun wifiOnlyWithoutWifiShowsNoticeAndDownloadsNothing() {
        wifiOnly(true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = ShadowNetworkCapabilities.newInstance()
        // The active network reports only a cellular transport, so the app sees mobile data while
        // wifi-only is on.
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, cellular)
        val sheet = download("download_data_simple_data", video("Wifi", "/wifi.mp4"), 0)
        // The notice is a child dialog of the sheet, found under this tag.
        waitUntil { sheet.childFragmentManager.findFragmentByTag("DownloadOverWifiDialog") is DownloadOverWifiDialog }
        // The pause and idle give any download that started time to appear in Pump's list before
        // its absence is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Pump.getDownloadingList().none { it.id == url("/wifi.mp4") })
        assertFalse(File(dir, "Wifi.mp4").exists())
    }

    @Test
    fun m3u8FailedSegmentEndsItAndTheQueuedOneOfUnknownLengthCompletes() {
        // The first segment answers 404 and the second is held on release. The failure has to end
        // Broken, and Chunked must still finish after it.
        val broken = M3U8VideoDetails("Broken", null, 0, listOf(VideoResolutionAndTsFile(1, 1, listOf(url("/missing.ts"), url("/v2/s2.ts")))))
        download("download_m3u8_data", broken, 0)
        waitUntil { broken.isDownloading }
        // Chunked segments arrive without a length, so the download cannot know the total size in
        // advance.
        val next = M3U8VideoDetails("Chunked", null, 0, listOf(VideoResolutionAndTsFile(1, 1, (0..1).map { url("/chunked/s$it.ts") })))
        download("download_m3u8_data", next, 0)
        waitUntil { next.filePath != null }
        release.countDown()
        waitUntil { rows().isNotEmpty() && !next.isDownloading }
        assertFalse(broken.isDownloading)
        assertEquals(listOf(next.filePath), rows().map { it.first })
        assertArrayEquals(body("/chunked/s0.ts") + body("/chunked/s1.ts"), File(next.filePath!!).readBytes())
        assertTrue(M3U8DownloadHelper.getInstance(home).m3u8VideoDetailsList.isEmpty())
        // every segment's output stream is closed
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertFalse(File(next.filePath!!).canonicalPath in open)
    }

    @Test
    fun downloadsStartAfterTheActivityTheHelpersWereMadeWithIsGone() {
        // the downloading screen makes the M3U8 helper itself
        val screen = Robolectric.buildActivity(DownloadingActivity::class.java).setup()
        // PumpHelper is also created with the screen, so both helpers hold an activity that is
        // destroyed next.
        PumpHelper.getInstance(screen.get())
        screen.pause().stop().destroy()
        download("download_data_simple_data", video("After", "/after.mp4"), 0)
        download("download_m3u8_data", M3U8VideoDetails("Hls", null, 0, listOf(VideoResolutionAndTsFile(1, 1, listOf(url("/h/s0.ts"))))), 0)
        // One row for the plain download and one for the single-segment M3U8.
        waitUntil { rows().size == 2 }
    }

    @Test
    fun wifiOnlyWithoutNetworkPromptsAndLaterStartsOneDownload() {
        wifiOnly(true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null capabilities for the active network mean the app sees no network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val sheet = download("download_data_simple_data", video("Late", "/late.mp4"), 0)
        val button = sheet.requireView().findViewById<Button>(R.id.btnDownload)
        // The tap inside download() plus two more makes three taps, and the wait below expects one
        // notice for each.
        repeat(2) { button.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        waitUntil { sheet.childFragmentManager.fragments.count { it is DownloadOverWifiDialog } == 3 }
        // mobile data allowed after the three prompts, then one more tap
        wifiOnly(false)
        // A raw SQL write is not seen by Room until its invalidation tracker refreshes, so this
        // makes observers of settings pick up the change.
        AppDatabase.getInstance(app).invalidationTracker.refreshVersionsAsync()
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        // The tap after mobile data is allowed must start a download.
        button.performClick()
        waitUntil { rows().isNotEmpty() }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Over all four taps, exactly one toast is expected.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
