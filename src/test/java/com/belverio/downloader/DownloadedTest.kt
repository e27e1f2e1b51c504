/*
 * Robolectric tests of MainActivity's Downloaded tab: its Videos, Photos and Others pager pages,
 * selection and deletion, row menus, the song dialog and start-up extras. Each test writes 3 MB
 * files, with matching Downloads rows, into the external DownloaderPro/Downloads folder. It then
 * waits for the first-run settings row, builds the activity and takes its single DownloadFragment.
 * Helpers lay out each RecyclerView at a fixed 1080 by 1920 so row views exist, and read item
 * names from the ListAdapter's current list. They also open popup menus and child dialogs, idling
 * the main looper after each action because list and fragment updates are delivered there.
 */
package com.belverio.downloader

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belverio.downloader.adapters.DownloadedOthersAdapter
import com.belverio.downloader.adapters.DownloadedPhotosAdapter
import com.belverio.downloader.adapters.DownloadedVideoAdapter
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Downloads
import com.belverio.downloader.dialogs.DeleteThisTaskDialog
import com.belverio.downloader.dialogs.PlayingSongDialog
import com.belverio.downloader.fragments.DownloadFragment
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.fragments.OthersFragment
import com.belverio.downloader.fragments.ParseVideoFromInsideLinkCallback
import com.belverio.downloader.fragments.PhotosFragment
import com.belverio.downloader.fragments.VideoFragment
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.model.OtherModel
import com.belverio.downloader.model.Photo
import com.belverio.downloader.model.Video
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadedTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dir: File
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var downloads: DownloadFragment

    @Before
    fun setUp() {
        // Each test has new app files; drop the process-wide singletons that point at the last ones.
        for (c in listOf(AppDatabase::class.java, Class.forName("com.belverio.downloader.data.DownloadsRepo"), AdHelper::class.java)) {
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Files written here are the ones the pages are expected to list. mkdirs leaves an
        // existing folder alone.
        dir = File(Environment.getExternalStorageDirectory(), "DownloaderPro/Downloads").apply { mkdirs() }
    }

    /** A file in the download folder and its Downloads row. */
    private fun download(name: String): File {
        // 3 * 1024 * 1024 gives each file 3145728 bytes.
        val file = File(dir, name).apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        // runBlocking calls the suspend DAO insert. The row stores the file's absolute path, a
        // source URL built from the name and a download id of "id-" plus the name.
        runBlocking {
            AppDatabase.getInstance(app).downloadsDao()
                .insertDownload(Downloads(null, "https://site.example/$name", file.absolutePath, name, "id-$name"))
        }
        return file
    }

    /**
     * Counts Downloads rows for one exact path. 0 after a delete means the row went together with
     * the file.
     */
    private fun rows(path: String) = AppDatabase.getInstance(app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM Downloads WHERE downloadLocation = ?", arrayOf(path))
        .use { it.moveToFirst(); it.getInt(0) }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The condition is checked before each sleep, so an already true condition returns at
        // once. On timeout, check throws with what was awaited.
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        // As on a first start, the new database's InitialWorker writes the settings row.
        waitUntil("settings row") {
            AppDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT COUNT(*) FROM settings")
                .use { it.moveToFirst(); it.getInt(0) } == 1
        }
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        // single() fails unless exactly one DownloadFragment is attached.
        downloads = main.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()
    }

    /**
     * Header views such as the title, delete icon and select-all box are found in downloadView.
     */
    private fun header(id: Int): View = downloads.downloadView.findViewById(id)

    /** Shows pager page [index] and returns its list, laid out so its rows exist. */
    private inline fun <reified F : Fragment> page(index: Int, recyclerId: Int): RecyclerView {
        downloads.requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).currentItem = index
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the single attached page fragment of type F and its list. The looper was idled
        // first so the page exists after the pager change.
        val rv = downloads.childFragmentManager.fragments.filterIsInstance<F>().single()
            .requireView().findViewById<RecyclerView>(recyclerId)
        // Robolectric does not lay views out by itself. Measuring and laying out at a fixed size
        // makes the RecyclerView bind holders for the rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /**
     * Videos and photos give their titles. Any other item is cast to OtherModel, so an unexpected
     * type fails here.
     */
    private fun names(rv: RecyclerView) = (rv.adapter as ListAdapter<*, *>).currentList.map {
        when (it) {
            is Video -> it.videoTitle
            is Photo -> it.imageTitle
            else -> (it as OtherModel).otherTitle
        }
    }

    private fun row(rv: RecyclerView, name: String): View {
        waitUntil("$name listed") { name in names(rv) }
        // The list may have changed since the last layout, so it is laid out again before asking
        // for the row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // findViewHolderForAdapterPosition returns null for rows not laid out, and the !! then
        // fails the test.
        return rv.findViewHolderForAdapterPosition(names(rv).indexOf(name))!!.itemView
    }

    /** Opens the row's popup menu and taps item [position] (0 share, 1 delete, 2 go to website). */
    private fun menu(row: View, position: Int) {
        row.findViewById<View>(R.id.img_show_more_option).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup's content is either the ListView itself or a container whose first child is
        // that ListView.
        val list = shadowOf(app).latestPopupWindow.contentView.let { v ->
            v as? ListView ?: (v as android.view.ViewGroup).getChildAt(0) as ListView
        }
        // Passing the adapter's own item id makes the click match a real tap on that row.
        list.performItemClick(null, position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified D : DialogFragment> dialog(fragment: Fragment): D {
        // Idling first lets a pending fragment transaction commit, so a just-shown dialog is
        // found.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.childFragmentManager.fragments.filterIsInstance<D>().single()
    }

    @Test
    fun eachPageListsItsFilesAndActsOnThem() {
        val mp4 = download("clip.mp4")
        val jpg = download("cat.jpg")
        val mp3 = download("song.mp3")
        val zip = download("pack.zip")
        // The shadow player accepts only data sources with media info registered. This gives the
        // .mp3 a 60000 ms duration so it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(mp3)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        start()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_download
        assertEquals("Downloaded", (header(R.id.lblTitle) as TextView).text)

        // Videos: only the .mp4; a tap plays it in VideoActivity.
        val videos = page<VideoFragment>(0, R.id.recycler_videos)
        row(videos, "clip.mp4").performClick()
        assertEquals(listOf("clip.mp4"), names(videos))
        // The tap must start VideoActivity, and its static list and index must point at the .mp4's
        // path.
        assertEquals(VideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(mp4.absolutePath, VideoActivity.videoList[VideoActivity.currentVideoIndex].videoPath)

        // Others: the .mp3 and the .zip; the .mp3 plays in PlayingSongDialog.
        val others = page<OthersFragment>(2, R.id.recycler_others)
        row(others, "song.mp3").performClick()
        assertEquals(setOf("song.mp3", "pack.zip"), names(others).toSet())
        shadowOf(Looper.getMainLooper()).idle()
        val song = main.supportFragmentManager.fragments.filterIsInstance<PlayingSongDialog>().single()
        // The dialog keeps its player in a private field, read here by reflection.
        val player = PlayingSongDialog::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(song) as MediaPlayer
        assertTrue(player.isPlaying)
        song.dismiss()

        // Share sends the zip's FileProvider content URI, with a MIME type.
        menu(row(others, "pack.zip"), 0)
        // Share opens a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.belverio.downloader.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("/pack.zip"))
        assertTrue(send.type != null)
        // A new download shows on this page too: the list is told of it.
        var othersTold = false
        // The observer is registered before the new file is added, so either an insert or a full
        // change counts as the list being told.
        others.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { othersTold = true }
            override fun onChanged() { othersTold = true }
        })
        download("notes.txt")
        waitUntil("new other shown") { othersTold && "notes.txt" in names(others) }

        // Photos: only the .jpg; ticking it and confirming deletes file and row.
        val photos = page<PhotosFragment>(1, R.id.recycler_photos)
        waitUntil("only the photo listed") { names(photos) == listOf("cat.jpg") }
        // The first delete tap enters selection mode; the second, after a tick, opens the confirm
        // dialog.
        header(R.id.imgDelete).performClick()
        row(photos, "cat.jpg").findViewById<CheckBox>(R.id.checkbox_select).performClick()
        assertEquals("1 selected", (header(R.id.lblTitle) as TextView).text)
        header(R.id.imgDelete).performClick()
        val photosFragment = downloads.childFragmentManager.fragments.filterIsInstance<PhotosFragment>().single()
        dialog<DeleteThisTaskDialog>(photosFragment).dialog!!.findViewById<Button>(R.id.btn_delete).performClick()
        // The file, its row and its list entry must all be gone before the test moves on.
        waitUntil("photo deleted") { !jpg.exists() && rows(jpg.absolutePath) == 0 && names(photos).isEmpty() }
        // Files and rows of other types stay untouched.
        assertTrue(mp4.exists() && zip.exists() && rows(zip.absolutePath) == 1)

        // A download finished while the tab is open shows without restart: the list is told of it.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        var told = false
        photos.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told = true }
            override fun onChanged() { told = true }
        })
        download("new.png")
        waitUntil("new photo shown") { told && names(photos) == listOf("new.png") }

        // Go to website: Home tab, with the row's source URL.
        menu(row(page<OthersFragment>(2, R.id.recycler_others), "pack.zip"), 2)
        assertEquals(R.id.navigation_home, MainActivity.navView.selectedItemId)
        waitUntil("source URL opened") {
            // externalLink returning to null and the address bar showing the source URL mean the
            // link was passed to Home and used.
            HomeFragment.externalLink == null && main.findViewById<TextView>(R.id.txtSiteUrl).text.toString() == "https://site.example/pack.zip"
        }
    }

    @Test
    fun leavingSelectionModeDropsTheTicks() {
        val jpg = download("cat.jpg")
        start()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_download
        val photos = page<PhotosFragment>(1, R.id.recycler_photos)
        header(R.id.imgDelete).performClick()
        row(photos, "cat.jpg").findViewById<CheckBox>(R.id.checkbox_select).performClick()
        // Another page pauses Photos, which leaves selection mode.
        page<VideoFragment>(0, R.id.recycler_videos)
        page<PhotosFragment>(1, R.id.recycler_photos)
        // This tap enters selection mode again, and the count starting at 0 shows the earlier tick
        // was dropped.
        header(R.id.imgDelete).performClick()
        assertEquals("0 selected", (header(R.id.lblTitle) as TextView).text)
        header(R.id.imgDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The second tap, with nothing ticked, must not delete the file.
        assertTrue(jpg.exists())
        // The select-all box is hidden again after leaving selection mode.
        assertEquals(View.GONE, header(R.id.checkboxAll).visibility)
    }

    @Test
    fun ticksStayWithTheirRowsWhenRowsAreRebound() {
        download("a.mp4")
        download("a.jpg")
        download("a.zip")
        start()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_download
        val title = header(R.id.lblTitle) as TextView
        // Videos: the row scrolls off and back, i.e. is bound again.
        val videos = page<VideoFragment>(0, R.id.recycler_videos)
        header(R.id.imgDelete).performClick()
        row(videos, "a.mp4").findViewById<CheckBox>(R.id.checkbox_select).performClick()
        // notifyDataSetChanged rebinds every row, as scrolling off and back would.
        videos.adapter!!.notifyDataSetChanged()
        val box = row(videos, "a.mp4").findViewById<CheckBox>(R.id.checkbox_select)
        assertTrue(box.isChecked)
        // Unticking the rebound box brings the count to 0, so the count and the box follow the
        // same row state.
        box.performClick()
        assertEquals("0 selected", title.text)
        val photos = page<PhotosFragment>(1, R.id.recycler_photos)
        header(R.id.imgDelete).performClick()
        row(photos, "a.jpg").findViewById<CheckBox>(R.id.checkbox_select).performClick()
        photos.adapter!!.notifyDataSetChanged()
        assertTrue(row(photos, "a.jpg").findViewById<CheckBox>(R.id.checkbox_select).isChecked)
        // Others: a finished download rebuilds the rows.
        val others = page<OthersFragment>(2, R.id.recycler_others)
        header(R.id.imgDelete).performClick()
        row(others, "a.zip").findViewById<CheckBox>(R.id.checkbox_select).performClick()
        download("b.zip")
        waitUntil("new other shown") { "b.zip" in names(others) }
        assertTrue(row(others, "a.zip").findViewById<CheckBox>(R.id.checkbox_select).isChecked)
        // The title counts only a.zip, the one tick on this page.
        assertEquals("1 selected", title.text)
    }

    @Test
    fun aSecondRowDeletedBeforeTheListRefreshesIsTheOneDeleted() {
        // Two files of each type, so every page has a row 0 and a row 1.
        listOf("a.mp4", "b.mp4", "a.jpg", "b.jpg", "a.zip", "b.zip").forEach { download(it) }
        start()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view)
            .selectedItemId = R.id.navigation_download
        for (i in 0..2) {
            val rv = when (i) {
                0 -> page<VideoFragment>(0, R.id.recycler_videos)
                1 -> page<PhotosFragment>(1, R.id.recycler_photos)
                else -> page<OthersFragment>(2, R.id.recycler_others)
            }
            // What the confirm button of a row's delete calls, with the row's position.
            val delete = when (val a = rv.adapter) {
                is DownloadedVideoAdapter -> a.onAdapterItemClick
                is DownloadedPhotosAdapter -> a.onAdapterItemClick
                else -> (a as DownloadedOthersAdapter).onAdapterItemClick
            }
            waitUntil("two listed") { names(rv).size == 2 }
            // Files are taken in the order the list shows them, so shown[1] is what position 1
            // points to.
            val shown = names(rv).map { File(dir, it) }
            delete.onClick(0)
            // The main thread does not run until the second delete, so the list still shows both.
            repeat(250) { if (shown[0].exists() || rows(shown[0].absolutePath) > 0) Thread.sleep(20) }
            // The extra 200 ms lets the first delete's background work settle before the second
            // call.
            Thread.sleep(200)
            // Position 1 of the unrefreshed list must delete shown[1], and not the entry that
            // moved up after the first removal.
            delete.onClick(1)
            waitUntil("both deleted") { shown.none { it.exists() || rows(it.absolutePath) > 0 } }
        }
    }

    @Test
    fun songThatCannotPlayStillOpensAndCloses() {
        start()
        // A song whose file does not exist, so the player has nothing it can play.
        val gone = OtherModel(null, "gone.mp3", "0.00 MB", null, File(dir, "gone.mp3").absolutePath, null)
        // The dialog is shown once with that song and once with no arguments at all. Both times it
        // must open and then dismiss.
        for (args in listOf(bundleOf("song_data" to gone), null)) {
            val song = PlayingSongDialog().apply { arguments = args }
            song.show(main.supportFragmentManager, "song")
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(song.dialog!!.isShowing)
            song.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun emptyParseResultArrivingAfterLeavingDoesNotCrash() {
        start()
        var crash: Throwable? = null
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Swapping the default handler records an uncaught exception from any thread instead of
        // letting it end the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // An empty result, with both arguments null, is delivered before the activity goes away.
        ParseVideoFromInsideLinkCallback(home).invoke(null, null)
        controller.pause().stop().destroy()
        // Idling after destroy runs work that was posted for the callback once the fragment is
        // gone.
        shadowOf(Looper.getMainLooper()).idle()
        // The previous handler is restored before asserting, so later tests keep normal crash
        // reporting.
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(null, crash)
    }

    @Test
    fun extrasOpenThePhotosPage() {
        // The extras ask for the Downloaded tab and pager page 1 at start.
        start(Intent(app, MainActivity::class.java)
            .putExtra("initial_main_fragment", R.id.navigation_download)
            .putExtra("intial_child_fragment_index", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(downloads.isVisible)
        assertEquals(1, downloads.requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).currentItem)
        // The Photos page fragment must be attached, not just selected by index.
        assertFalse(downloads.childFragmentManager.fragments.filterIsInstance<PhotosFragment>().isEmpty())
    }
}
