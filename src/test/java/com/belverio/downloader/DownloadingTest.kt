/*
 * Robolectric tests that drive the downloading screen against a local HTTP server, which serves a
 * throttled file and HLS segments. Before each test, setUp clears the app's process-wide
 * singletons by reflection and starts the server on a free port; each test then opens MainActivity
 * with downloads pointed at a temp folder and queues work through PumpHelper or
 * M3U8DownloadHelper. The test thread steers the server's handler threads through shared state:
 * permits in chunks let /slow streams advance, gated turns that pacing off, and release frees the
 * held /ts1 request. Checks read the helpers' lists, the adapter rows and the bytes written to
 * disk.
 */
package com.belverio.downloader

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.adapters.DownloadingTaskAdapter
import com.belverio.downloader.adapters.M3U8DownloadingAdapter
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.downloadinghelper.M3U8DownloadHelper
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.VideoResolution
import com.huxq17.download.Pump
import com.huxq17.download.core.DownloadInfo
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DownloadingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 200 KB of varying bytes, so a range written at the wrong offset fails the final
     * assertArrayEquals.
     */
    private val slow = ByteArray(200 * 1024) { (it * 31 % 251).toByte() }
    /**
     * Segments of 3000, 5000 and 4000 bytes, each filled with its own value, so a file's contents
     * show which segments reached it.
     */
    private val seg = listOf(ByteArray(3000) { 1 }, ByteArray(5000) { 2 }, ByteArray(4000) { 3 })
    /**
     * Holds the second and later /ts1 requests; tearDown counts it down so no handler thread stays
     * blocked after the test.
     */
    private val release = CountDownLatch(1)
    /**
     * Each permit lets one /slow stream send one more 4 KB step while gated; all streams share the
     * permits, so a release may wake any of them.
     */
    private val chunks = Semaphore(0)
    /**
     * Volatile because handler threads read it while the test thread writes it.
     */
    @Volatile private var gated = true
    /**
     * Counts /ts1 requests. JUnit builds a new test instance per test, so the count starts at zero
     * in every test.
     */
    private val heldCalls = AtomicInteger()
    private lateinit var server: HttpServer
    private lateinit var dir: File

    @Before
    fun setUp() {
        // Process-wide singletons keep the context and database of an earlier test.
        for ((c, f) in listOf(AppDatabase::class.java to "instance", PumpHelper::class.java to "INSTANCE",
                M3U8DownloadHelper::class.java to "instance") + listOf("Setting", "Downloads", "Tabs", "History", "Bookmark")
                .map { Class.forName("com.belverio.downloader.data.${it}Repo") to "instance" }) {
            // Setting each static field to null makes the next getInstance call build a fresh
            // object for this test's application.
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
        // Pump's task list outlives a test, so leftover tasks are removed before new ones are
        // queued under the same URLs.
        Pump.getDownloadingList().forEach { Pump.deleteById(it.id) }
        dir = Files.createTempDirectory("downloading").toFile()
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A pool thread per exchange keeps a handler blocked on chunks or release from stalling
        // every other request.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex -> serve(ex) }
        server.start()
    }

    @After
    fun tearDown() {
        // Frees any /ts1 handler still waiting (the running video in the last test relies on
        // this), so it can answer and end before the server stops.
        release.countDown()
        server.stop(0)
        dir.deleteRecursively()
    }

    /** /slow/N: [slow] from "Range: bytes=N-", in 4 KB steps; while gated each step after the first waits for a permit. /tsN: segment N. */
    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path.startsWith("/slow/")) {
            // "bytes=8192-" gives 8192. A request without Range starts at 0.
            val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // The length is the remaining bytes: from 8192 that is 204800 - 8192 = 196608, sent as
            // 206; a full request is sent as 200.
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (slow.size - from).toLong())
            // Writes throw once the client drops the connection on pause or delete, and the
            // failure is swallowed here.
            runCatching {
                ex.responseBody.use { out ->
                    for (i in from until slow.size step 4096) {
                        // The first step of each request is free, so a new or resumed request
                        // shows progress at once. The timed wait means a missing permit only
                        // delays the step.
                        if (i > from && gated) chunks.tryAcquire(20, TimeUnit.SECONDS)
                        out.write(slow, i, minOf(4096, slow.size - i)); out.flush()
                    }
                }
            }
            return
        }
        // "/ts2" gives 2. Any path other than /slow/ or /tsN would throw here.
        val n = path.removePrefix("/ts").toInt()
        // The first /ts1 request, taken as the size probe, is served normally; later ones hang
        // until release.
        if (n == 1 && heldCalls.incrementAndGet() > 1) {
            // after its size probe this segment hangs, so its video stays running, then fails
            release.await(20, TimeUnit.SECONDS)
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1)
            ex.close()
            return
        }
        ex.sendResponseHeaders(200, seg[n].size.toLong())
        ex.responseBody.use { it.write(seg[n]) }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Polls for up to 20 s. Each round advances the main looper by 20 ms so posted UI work runs.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // A check that throws (a null task, or a holder that is not laid out yet) counts as
            // not yet met.
            if (runCatching(check).getOrDefault(false)) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /** MainActivity (which the helpers' badges need), with downloads going to [dir]. */
    private fun startHome(): MainActivity {
        // the settings row (written by InitialWorker once the database is created) comes first
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        // The settings row must exist before its download folder can be overwritten.
        waitUntil { db.query("SELECT id FROM settings WHERE id = 1").use { it.count == 1 } }
        // Later downloads are written under dir as a public folder, so the test can read the files
        // back.
        db.execSQL("UPDATE settings SET downloadLocation = ?, isPrivateFolder = 0 WHERE id = 1", arrayOf(dir.path))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun openScreen(): Pair<DownloadingActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(DownloadingActivity::class.java).setup().get()
        // Lets the screen's first load of the download lists post to the recycler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return screen to screen.findViewById(R.id.recyclerDownloading)
    }

    private fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * The menu opened from imgMoreDownloading is the latest popup window that Robolectric
     * recorded.
     */
    private fun popup(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id)

    private fun dialogButton(screen: DownloadingActivity, tag: String, id: Int) =
        (screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(id)

    /**
     * Pump tasks are keyed by their URL, so a task is found by the /slow link it was created with.
     */
    private fun task(n: Int): DownloadInfo? = Pump.getDownloadingList().find { it.id == url("/slow/$n") }

    /** An HLS video of segments /tsN. */
    private fun video(title: String, vararg ts: Int) =
        M3U8VideoDetails(title, null, 0, listOf(M3U8VideoDetails.VideoResolutionAndTsFile(1, 1, ts.map { url("/ts$it") })))

    @Test
    fun pumpRowsMovePauseResumeDeleteAndCancel() {
        // The helper is built from MainActivity, whose badges it updates.
        val helper = PumpHelper.getInstance(startHome())
        for (n in 1..3) {
            helper.newDownload(DownloadVideoData("v$n", listOf(VideoResolution(url("/slow/$n"))), 0, null, ".bin"), "page")
            waitUntil { task(n) != null } // PumpHelper keeps the link in a field until the settings arrive
        }
        // Each stream's free first step gives every task some progress without any permits.
        waitUntil { (1..3).all { (task(it)?.progress ?: 0) > 0 } }
        val (screen, recycler) = openScreen()
        // Rows are matched by task id, not by position, because the list order is not assumed.
        fun row(n: Int) = (0 until recycler.adapter!!.itemCount)
            .map { recycler.findViewHolderForAdapterPosition(it) as DownloadingTaskAdapter.DownloadingTaskViewHolder }
            .single { it.downloadInfo.id == url("/slow/$n") }.itemDownloadingBinding
        assertEquals(3, recycler.adapter!!.itemCount)
        val shown = row(1).progressDownloading.progress
        // Permits are released one per round until row 1's bar moves past its first value, which
        // shows the row follows live progress.
        waitUntil { chunks.release(); row(1).progressDownloading.progress > shown }

        // Pause all: every task stops and its file stops growing.
        click(screen.findViewById(R.id.imgMoreDownloading))
        click(popup(R.id.relPauseAll))
        // Three permits per round wake handlers blocked in tryAcquire, so their writes hit the
        // closed connections and end.
        waitUntil { chunks.release(3); (1..3).all { task(it)!!.status == DownloadInfo.Status.PAUSED } && row(1).lblDownloadingStatus.text.toString() == "Paused" }
        val file1 = File(task(1)!!.filePath)
        // Comparing the size 300 ms apart shows nothing is still writing to the paused file.
        val size = file1.length()
        Thread.sleep(300)
        assertEquals(size, file1.length())
        assertTrue(size < slow.size)

        // Delete batch: tick v2, confirm in the dialog.
        click(screen.findViewById(R.id.imgMoreDownloading))
        click(popup(R.id.relDeleteBatch))
        click(row(2).checkboxSelect)
        // The path is read now because the task is gone after the delete.
        val file2 = File(task(2)!!.filePath)
        click(screen.findViewById(R.id.imgDelete))
        // Ticking and tapping delete only opens the dialog; nothing is removed until it is
        // confirmed.
        assertNotNull(task(2))
        click(dialogButton(screen, "DeleteThisTaskDialog", R.id.btn_delete))
        assertNull(task(2))
        assertFalse(file2.exists())
        assertEquals(2, recycler.adapter!!.itemCount)

        // Cancel on v3's row asks first, then removes it.
        click(row(3).imgCancelDownload)
        assertNotNull(task(3))
        click(dialogButton(screen, "ConfirmCancelDownloadDialog", R.id.btn_delete))
        assertNull(task(3))
        assertEquals(1, recycler.adapter!!.itemCount)

        // Resume all finishes v1; its row leaves the list and the bytes match.
        click(screen.findViewById(R.id.imgMoreDownloading))
        // Turned off before resuming, so the resumed stream sends every step without waiting.
        gated = false
        // Spare permits wake any handler already blocked in tryAcquire.
        chunks.release(100)
        click(popup(R.id.relResumeAll))
        waitUntil { recycler.adapter!!.itemCount == 0 }
        // A finished task stays in Pump's list with status FINISHED even though its row has left
        // the screen.
        assertEquals(DownloadInfo.Status.FINISHED, task(1)!!.status)
        assertArrayEquals(slow, file1.readBytes())
    }

    @Test
    fun hlsQueueShownAndCancelStartsTheQueuedVideo() {
        val hls = M3U8DownloadHelper.getInstance(startHome())
        // Segment 1 hangs after its size probe, so this video stays running once segment 0 is
        // saved.
        val running = video("running", 0, 1)
        val queued = video("queued", 2)
        hls.newDownload(running)
        waitUntil { running.progress > 0 }
        hls.newDownload(queued)
        // A queued video gets its file path when it is added, before it starts downloading.
        waitUntil { queued.filePath != null }

        val (screen, recycler) = openScreen()
        assertEquals(2, recycler.adapter!!.itemCount)
        val first = recycler.findViewHolderForAdapterPosition(0) as M3U8DownloadingAdapter.M3U8DownloadingViewHolder
        assertEquals("running", first.itemDownloadingBinding.lblDownloadingTitle.text.toString())
        assertEquals("Downloading", first.itemDownloadingBinding.lblDownloadingStatus.text.toString())

        // The thread of the running video is taken before cancelling, because the helper then goes
        // on to the queued video.
        val runningThread = M3U8DownloadHelper::class.java.getDeclaredField("downloadThread")
            .apply { isAccessible = true }.get(hls) as Thread
        click(first.itemDownloadingBinding.imgCancelDownload)
        // Tapping cancel only opens a confirmation; the video still runs and both stay listed.
        assertTrue(running.isDownloading)
        assertEquals(2, hls.m3u8VideoDetailsList.size)
        click(dialogButton(screen, "ConfirmCancelDownloadDialog", R.id.btn_delete))
        // After the cancel is confirmed, the queued video starts and finishes.
        waitUntil { queued.progress == 100 && !queued.isDownloading && hls.m3u8VideoDetailsList.isEmpty() }
        assertFalse(running.isDownloading)
        assertArrayEquals(seg[2], File(queued.filePath!!).readBytes())
        assertEquals(0, recycler.adapter!!.itemCount)
        release.countDown()
        // Once released, /ts1 answers 500, which ends the cancelled video's thread.
        runningThread.join(5000)
        assertFalse(runningThread.isAlive)
        // The cancelled file keeps segment 0 and gets nothing from the failed segment 1.
        assertArrayEquals(seg[0], File(running.filePath!!).readBytes())
    }

    @Test
    fun hlsResumeAllKeepsItRunningAndSelectAllDeletesEveryVideo() {
        val hls = M3U8DownloadHelper.getInstance(startHome())
        val running = video("running", 0, 1)
        hls.newDownload(running)
        waitUntil { running.progress > 0 }
        // q2 reuses segment 0, which is always served at once.
        val queued = listOf(video("q1", 2), video("q2", 0))
        queued.forEach { hls.newDownload(it); waitUntil { it.filePath != null } }
        val (screen, recycler) = openScreen()
        click(screen.findViewById(R.id.imgMoreDownloading))
        // Resume all with one video already running must leave that video running.
        click(popup(R.id.relResumeAll))
        assertTrue(running.isDownloading)
        assertEquals("Downloading", (recycler.findViewHolderForAdapterPosition(0) as M3U8DownloadingAdapter.M3U8DownloadingViewHolder)
            .itemDownloadingBinding.lblDownloadingStatus.text.toString())

        click(screen.findViewById(R.id.imgMoreDownloading))
        click(popup(R.id.relDeleteBatch))
        // checkboxAll ticks every row, the running video included.
        click(screen.findViewById(R.id.checkboxAll))
        click(screen.findViewById(R.id.imgDelete))
        click(dialogButton(screen, "DeleteThisTaskDialog", R.id.btn_delete))
        assertTrue(hls.m3u8VideoDetailsList.isEmpty())
        // Deleting stops the running video as well as the queued ones.
        assertFalse(running.isDownloading || queued.any { it.isDownloading })
        assertEquals(0, recycler.adapter!!.itemCount)
    }
}
