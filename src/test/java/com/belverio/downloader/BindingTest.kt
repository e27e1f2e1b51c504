/*
 * Robolectric tests that inflate the app's data-binding layouts and adapter rows, run the pending
 * bindings and check what would be on screen. They look at texts, the drawables picked by the
 * binding adapters, bold state and visibility. Helpers build a row by calling an adapter's own
 * create and bind, flush the binding, collect a view tree's non-empty texts depth-first and read
 * which drawable resource an image came from. The setting test puts a fake DAO behind
 * SettingRepo's private static instance, and clears that instance afterwards so later tests get a
 * fresh repo.
 */
package com.belverio.downloader

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.adapters.BookmarkAdapter
import com.belverio.downloader.adapters.DownloadedOthersAdapter
import com.belverio.downloader.adapters.DownloadedPhotosAdapter
import com.belverio.downloader.adapters.DownloadedVideoAdapter
import com.belverio.downloader.adapters.SimpleHistoryAdapter
import com.belverio.downloader.adapters.TabsAdapter
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.History
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingDao
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.data.Tabs
import com.belverio.downloader.databinding.*
import com.belverio.downloader.helpers.SharedPrefHelper
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.model.DateWiseHistory
import com.belverio.downloader.model.OtherModel
import com.belverio.downloader.model.Photo
import com.belverio.downloader.model.Video
import com.belverio.downloader.viewmodels.SettingViewModel
import com.belverio.downloader.viewmodels.ShowAllTabsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    /**
     * The app's theme wraps the application context so the layouts inflate with its theme
     * attributes.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * A real RecyclerView with a layout manager is the parent passed to onCreateViewHolder, so row
     * layout params resolve as in the app; lazy delays it until first use.
     */
    private val parent by lazy { RecyclerView(ctx).apply { layoutManager = LinearLayoutManager(ctx) } }

    /**
     * Builds one row the way RecyclerView fills a slot: view type from the position, then create,
     * then bind.
     */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.row(position: Int): VH =
        onCreateViewHolder(parent, getItemViewType(position)).also { onBindViewHolder(it, position) }

    /** The row's binding, run as the RecyclerView would once the row is attached. */
    private fun bound(holder: RecyclerView.ViewHolder): View =
        holder.itemView.also { DataBindingUtil.getBinding<ViewDataBinding>(it)!!.executePendingBindings() }

    /**
     * Walks depth-first in child order and drops empty TextViews. A row with a title, an empty
     * label and a URL gives [title, url].
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Counts a bold typeface or fake-bold paint as bold, since Android falls back to fake bold
     * when a font has no bold face.
     */
    private fun TextView.bold() = typeface?.isBold == true || paint.isFakeBoldText

    /**
     * Takes the row's first child as the ImageView. createdFromResId is the resource the drawable
     * was loaded from, so it can be compared with R.drawable ids.
     */
    private fun art(v: View) = shadowOf(((v as ViewGroup).getChildAt(0) as ImageView).drawable).createdFromResId

    @Test
    fun everyBoundLayoutInflatesIntoItsOwnBinding() {
        val layouts = mapOf(
            R.layout.activity_bookmark to ActivityBookmarkBindingImpl::class.java,
            R.layout.activity_download_path_chooser to ActivityDownloadPathChooserBindingImpl::class.java,
            R.layout.activity_history to ActivityHistoryBindingImpl::class.java,
            R.layout.dialog_show_all_tabs to DialogShowAllTabsBindingImpl::class.java,
            R.layout.fragment_bookmark to FragmentBookmarkBindingImpl::class.java,
            R.layout.fragment_history to FragmentHistoryBindingImpl::class.java,
            R.layout.fragment_others to FragmentOthersBindingImpl::class.java,
            R.layout.fragment_photos to FragmentPhotosBindingImpl::class.java,
            R.layout.fragment_setting to FragmentSettingBindingImpl::class.java,
            R.layout.fragment_video to FragmentVideoBindingImpl::class.java,
            R.layout.item_all_tabs to ItemAllTabsBindingImpl::class.java,
            R.layout.item_bookmark_content to ItemBookmarkContentBindingImpl::class.java,
            R.layout.item_downloaded_others to ItemDownloadedOthersBindingImpl::class.java,
            R.layout.item_downloaded_photos to ItemDownloadedPhotosBindingImpl::class.java,
            R.layout.item_downloaded_video to ItemDownloadedVideoBindingImpl::class.java,
            R.layout.item_downloading to ItemDownloadingBindingImpl::class.java,
            R.layout.item_history_content to ItemHistoryContentBindingImpl::class.java,
            R.layout.item_history_header to ItemHistoryHeaderBindingImpl::class.java,
            R.layout.item_simple_bookmark to ItemSimpleBookmarkBindingImpl::class.java,
            R.layout.item_simple_history to ItemSimpleHistoryBindingImpl::class.java)
        // For each layout, the generated Impl class must match, binding must have cleared the
        // root's layout tag, and binding with no variables set must not throw.
        for ((layout, impl) in layouts) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(ctx), layout, null, false)
            assertEquals(impl, binding.javaClass)
            assertNull("layout tag consumed", binding.root.tag)
            binding.executePendingBindings() // no item yet: binds empty values without failing
        }
    }

    @Test
    fun bookmarkAndHistoryRowsShowTheirItem() {
        val bookmark = Bookmark(1, null, "Cats", "https://cats.example/")
        // The bookmark has no icon, so bindImageFromUrl puts the default tab art in the row.
        val row = BookmarkAdapter(ctx).apply { submitList(listOf(bookmark)) }.row(0).itemBookmarkContentBinding
        assertEquals(listOf("Cats", "https://cats.example/"), texts(row.root))
        assertEquals(R.drawable.show_tab_default, art(row.root))

        val click = object : OnAdapterItemClick { override fun onClick(position: Int) {} }
        val history = SimpleHistoryAdapter(listOf(History(1, null, "Dogs", "https://dogs.example/", null)), ctx, click)
        // SimpleHistoryAdapter takes its list in the constructor, and bound flushes the binding
        // before the texts are read.
        assertEquals(listOf("Dogs", "https://dogs.example/"), texts(bound(history.row(0))))

        val content = ItemHistoryContentBinding.inflate(LayoutInflater.from(ctx))
        content.dateWiseHistory = DateWiseHistory("https://birds.example/", "Birds", null)
        // The variable is set from a background thread, as in the app. executePendingBindings on
        // the next line applies it on the test thread.
        thread { content.isBookmarked = true }.join() // HistoryAdapter sets it from a coroutine
        content.executePendingBindings()
        assertEquals(listOf("Birds", "https://birds.example/"), texts(content.root))
        // bindIsBookmarked shows the filled icon for true and the add icon for false, checked both
        // ways on the same binding.
        assertEquals(R.drawable.home_menu_bookmark, shadowOf(content.imgHistoryAddBookmark.drawable).createdFromResId)
        content.isBookmarked = false
        content.executePendingBindings()
        assertEquals(R.drawable.home_menu_add_bookmark, shadowOf(content.imgHistoryAddBookmark.drawable).createdFromResId)

        val header = ItemHistoryHeaderBinding.inflate(LayoutInflater.from(ctx))
        header.headerTitle = "Today"
        header.executePendingBindings()
        assertEquals(listOf("Today"), texts(header.root))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real typefaces, as on a device
    fun recycledTabRowFollowsEachTabsSelectionAndAddress() {
        // Marks tab 2 as selected in shared preferences before the adapter is built; the bold
        // assertion below depends on it.
        SharedPrefHelper().putInt("selected_tab_id", 2)
        val tabs = listOf(Tabs(1, null, "Homepage", null), Tabs(2, null, "News", "https://news.example/"))
        val adapter = TabsAdapter(ctx, tabs, ShowAllTabsViewModel(null))
        val holder = adapter.row(1)
        // Children 1 and 3 of relTabMain are read as the title and the address labels.
        val title = holder.itemAllTabsBinding.relTabMain.getChildAt(1) as TextView
        val url = holder.itemAllTabsBinding.relTabMain.getChildAt(3) as TextView
        assertTrue(title.bold())
        assertEquals("News" to "https://news.example/", title.text.toString() to url.text.toString())

        // Rebinding the same holder tests the recycled-row rules of bindIsSelected and
        // bindTabSiteUrl. The bold weight must be dropped and the null address must hide the
        // label; binding tab 2 again must show it.
        adapter.onBindViewHolder(holder, 0) // the same row view now shows the blank, unselected tab
        assertEquals("Homepage", title.text.toString())
        assertEquals(false, title.bold())
        assertEquals(View.GONE, url.visibility)

        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, url.visibility)
    }

    @Test
    fun downloadedRowsShowVideoPhotoAndOtherFile() {
        val video = bound(DownloadedVideoAdapter(ctx).apply {
            submitList(listOf(Video("clip.mp4", null, "2.0 MB", "https://v.example/", "1")))
        }.row(0))
        assertEquals(listOf("clip.mp4", "2.0 MB"), texts(video))
        // The video has no file path, so bindImageFromFile falls back to its error drawable.
        assertEquals(R.drawable.video_no_image, art(video)) // no path: the no-image art

        val photo = DownloadedPhotosAdapter(ctx).apply {
            submitList(listOf(Photo("cat.jpg", "/sdcard/cat.jpg", "1.5 MB", "https://p.example/", "2")))
        }.row(0)
        assertEquals(listOf("cat.jpg", "1.5 MB"), texts(bound(photo)))

        val other = DownloadedOthersAdapter(ctx).apply {
            submitList(listOf(OtherModel(null, "song.mp3", "4.2 MB", "https://o.example/", "/sdcard/song.mp3", "3")))
        }.row(0)
        assertEquals(listOf("song.mp3", "4.2 MB"), texts(bound(other)))
    }

    @Test
    fun settingRowsShowTheStoredSettings() {
        // SettingRepo keeps a static singleton, which is nulled through reflection so getInstance
        // builds a new one around the fake DAO.
        val instance = SettingRepo::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instance.set(null, null)
        val stored = MutableLiveData(Setting(1, "/sdcard/Downloads", true, "Blank Page", false, true, "Bing",
            false, true, "/sdcard/.private", false, "German", "de"))
        val dao = object : SettingDao {
            override fun getSettings() = stored
            override suspend fun insert(setting: Setting) {}
            override suspend fun update(setting: Setting) {}
        }
        try {
            val b = FragmentSettingBinding.inflate(LayoutInflater.from(ctx))
            b.viewModel = SettingViewModel(SettingRepo.getInstance(dao))
            b.executePendingBindings()
            // The download-location row shows its label, the stored path and the private-folder
            // label, in layout order.
            assertEquals(listOf("Download location", "/sdcard/Downloads", "Private folder"), texts(b.relDownloadLocation))
            // The switch states follow the booleans stored in the fake setting; the next assert
            // checks the On and Off texts on two of them.
            assertEquals(listOf(true, false, true, false),
                listOf(b.switchDownloadWifi, b.switchBlockAds, b.switchSavePassword, b.switchIncognitoOn).map { it.isChecked })
            assertEquals(listOf("On", "Off"), listOf(b.switchDownloadWifi.text, b.switchBlockAds.text).map { it.toString() })
            // Index 1 of each row's texts is its value, which comes after the label.
            assertEquals(listOf("Blank Page", "Bing", "German", "v1.0"),
                listOf(b.linearHomepage, b.linearSearchEngine, b.linearLanguage, b.linearCheckForUpdate).map { texts(it)[1] })
        } finally {
            // Runs even when an assertion fails, so the repo backed by the fake DAO does not reach
            // other tests.
            instance.set(null, null)
        }
    }
}
