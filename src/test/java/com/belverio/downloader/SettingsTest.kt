/*
 * Drives the settings screens of MainActivity under Robolectric and checks each effect both in the
 * Room database and in the UI. Each test starts from fresh app files, so freshDatabase first
 * clears the singleton instances and then opens AppDatabase again. Saving happens asynchronously,
 * so the tests poll with waitUntil, which advances the main looper, and read the stored row
 * through saved. Dialogs are looked up through the activity's fragment manager only after the
 * looper has run their pending transactions.
 */
package com.belverio.downloader

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.History
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.dialogs.HomePageDialog
import com.belverio.downloader.dialogs.LanguageChooserDialog
import com.belverio.downloader.dialogs.SearchEngineDialog
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.fragments.SettingFragment
import com.belverio.downloader.helpers.AdHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import me.rosuh.filepicker.FilePickerActivity
import me.rosuh.filepicker.bean.FileItemBeanImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var main: MainActivity
    private lateinit var settings: SettingFragment

    @Before
    fun freshDatabase() {
        // Each test has new app files; drop the process-wide singletons that point at the last ones.
        for (c in listOf(AppDatabase::class.java, HistoryRepo::class.java, SettingRepo::class.java, AdHelper::class.java)) {
            // Each class needs a static field named instance, or getDeclaredField throws and every
            // test fails in setup; nulling it makes the next getInstance build a new object.
            c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Opened after the reset, so this handle and the app's repositories share the new
        // database.
        db = AppDatabase.getInstance(app)
    }

    /**
     * Polls for up to 10 s; a condition that never becomes true fails the test instead of hanging
     * it.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // idleFor advances the main looper clock by 20 ms before each check, running posted
            // and delayed tasks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /**
     * Reads one column of the settings row with id 1 as text; Boolean columns come back as "1" or
     * "0", and a missing row gives null.
     */
    private fun saved(column: String): String? =
        db.openHelper.readableDatabase.query("SELECT $column FROM settings WHERE id = 1")
            .use { if (it.moveToFirst()) it.getString(0) else null }

    /** Starts MainActivity, switches to the Settings tab and waits for the settings row. */
    private fun openSettings() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item switches tabs the same way a tap on the bottom bar would.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_setting
        // single() fails unless exactly one SettingFragment is attached.
        settings = main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        // Waits until reading settings.setting no longer throws, which marks the row as loaded
        // into the fragment.
        waitUntil { runCatching { settings.setting }.isSuccess }
    }

    /**
     * requireView throws if the fragment has no view yet.
     */
    private fun tap(id: Int) = settings.requireView().findViewById<View>(id).performClick()

    private inline fun <reified T : DialogFragment> dialogView(): View {
        // Idling first lets the dialog's fragment transaction commit; before that the dialog is
        // not yet in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<T>().single().dialog!!.window!!.decorView
    }

    /**
     * Collects the text of every TextView in the tree, depth first, which includes Buttons and
     * EditTexts.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun bingChosenInSettingsIsUsedBySearchInHome() {
        openSettings()
        tap(R.id.linear_search_engine)
        dialogView<SearchEngineDialog>().findViewById<CheckBox>(R.id.checkboxBing).performClick()
        // The choice must first be stored, and then HomeFragment has to see it through its own
        // copy of the setting.
        waitUntil { saved("searchEngine") == "Bing" }
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        waitUntil { home.setting?.searchEngine == "Bing" }

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        val field = main.findViewById<EditText>(R.id.txtSiteUrl)
        field.setText("cats")
        // IME_ACTION_SEARCH triggers the search the same way the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val container = main.findViewById<ViewGroup>(R.id.linearWebViewContainer)
        // The search opens in a WebView added to the container, and the expected URL shows that
        // both the saved engine and the query were used.
        waitUntil {
            (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<android.webkit.WebView>()
                .any { shadowOf(it).lastLoadedUrl == "https://www.bing.com/search?q=cats" }
        }
    }

    @Test
    fun rowsTappedBeforeTheSettingsLoadDoNotFail() {
        // The first-run worker has not written the settings row yet.
        waitUntil { saved("id") != null }
        // Waiting for the row first means the delete comes after the first-run write, so the
        // activity below starts with no settings row.
        db.openHelper.writableDatabase.execSQL("DELETE FROM settings")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settings = main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        shadowOf(Looper.getMainLooper()).idle()
        tap(R.id.lbl_clear_cache)
        // Clearing the cache does not need the row and still shows its toast; the three taps after
        // it must not throw.
        assertEquals("Caches successfully deleted.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        tap(R.id.linear_search_engine)
        tap(R.id.linear_homepage)
        tap(R.id.linear_language)
    }

    @Test
    fun homePageWifiAndClearHistoryAreSaved() {
        // A history row is inserted before the screen opens so that clearing history has something
        // to remove.
        runBlocking { db.historyDao().insert(History(null, null, "t", "https://x.example/", Calendar.getInstance())) }
        openSettings()
        tap(R.id.linear_homepage)
        dialogView<HomePageDialog>().findViewById<CheckBox>(R.id.checkboxBlankPage).performClick()
        waitUntil { saved("homePage") == "Blank Page" }
        // The home page row's label has to update to show the chosen page.
        waitUntil { "Blank Page" in texts(settings.requireView().findViewById(R.id.linear_homepage)) }

        tap(R.id.switch_download_wifi)
        // Both the stored value and the fragment's loaded setting must show the switch as on.
        waitUntil { saved("downloadOverWifi") == "1" && settings.setting.downloadOverWifi == true }

        tap(R.id.lbl_clear_history)
        waitUntil { db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM history").use { it.moveToFirst(); it.getInt(0) } == 0 }
    }

    @Test
    fun downloadFolderPrivatePublicAndPickedFolder() {
        openSettings()
        tap(R.id.rel_download_location)
        // The tap only records the started intent, so the chooser is built from it explicitly.
        val chooser = Robolectric.buildActivity(DownloadPathChooserActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        val path = chooser.findViewById<TextView>(R.id.lbl_download_path)
        waitUntil { path.text.toString() == "/storage/emulated/0/DownloaderPro/Downloads" }

        chooser.findViewById<View>(R.id.checkbox_private_folder).performClick()
        // The two checkboxes toggle isPrivateFolder between 1 and 0.
        waitUntil { saved("isPrivateFolder") == "1" }
        chooser.findViewById<View>(R.id.checkbox_public_folder).performClick()
        waitUntil { saved("isPrivateFolder") == "0" }

        // A folder and a plain file in external storage, so the picker list has one entry to keep
        // and one to filter out.
        val made = File(Environment.getExternalStorageDirectory(), "MyVideos").apply { mkdirs() }
        File(Environment.getExternalStorageDirectory(), "note.txt").writeText("x")
        // Room may still hand the chooser the private-mode row once more; tap until public mode opens the picker.
        var request: ShadowActivity.IntentForResult? = null
        waitUntil {
            // nextStartedActivityForResult consumes the recorded entry, so each tap's request is
            // checked once.
            chooser.findViewById<View>(R.id.rel_choose_path).performClick()
            request = shadowOf(chooser).nextStartedActivityForResult
            request?.requestCode == 10401
        }
        val started = request!!
        // The picker is built from the chooser's own request intent, so it runs with the options
        // the chooser set, such as the file filter checked below.
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, started.intent).setup().get()
        val list = picker.listView
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as FileItemBeanImpl).fileName }
        assertFalse("files are filtered out", "note.txt" in names)
        // Builds the row view for MyVideos; clicking its first child selects that folder before OK
        // confirms.
        val row = list.adapter.getView(names.indexOf("MyVideos"), null, list) as ViewGroup
        row.getChildAt(0).performClick()
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()
        buttons(picker.window.decorView).single { it.text == "OK" }.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // The result comes back with null data, so the chooser must learn the picked path from
        // somewhere other than the result intent.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitUntil { saved("downloadLocation") == made.path }
        // After saving, the chooser's label shows the new path.
        assertEquals(made.path, path.text.toString())
    }

    @Test
    fun choosingGermanRestartsMainActivityInGerman() {
        val before = Locale.getDefault()
        try {
            openSettings()
            tap(R.id.linear_language)
            val view = dialogView<LanguageChooserDialog>()
            view.findViewById<CheckBox>(R.id.checkboxGerman).performClick()
            view.findViewById<View>(R.id.btnChangeLanguage).performClick()
            // The language change must restart MainActivity with FLAG_ACTIVITY_CLEAR_TASK and
            // switch both the default locale and the activity's resources to de.
            val restart = shadowOf(main).nextStartedActivity
            assertEquals(MainActivity::class.java.name, restart.component!!.className)
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertEquals("de", Locale.getDefault().language)
            assertEquals("de", main.resources.configuration.locales[0].language)
            // The stored language name is compared with R.string.german as the app resolves it.
            waitUntil { saved("languageCode") == "de" && saved("selectedLanguage") == app.getString(R.string.german) }
        } finally {
            // Locale.setDefault is process-wide, so the old default is restored for later tests.
            Locale.setDefault(before)
        }
    }

    @Test
    fun adHelperNavigatesEveryTimeAndShowsLoaderOnFourthCall() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = Intent(main, HistoryActivity::class.java)
        val fm = main.supportFragmentManager
        // Each of the first three calls has to start the intent at once without adding the
        // LoadingDialog fragment.
        repeat(3) {
            AdHelper.getInstance().showAd(main, intent, null, null)
            assertEquals(intent, shadowOf(main).nextStartedActivity)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("LoadingDialog"))

        AdHelper.getInstance().showAd(main, intent, null, null)
        var loaderShown = false
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time until an activity starts or nothing is left,
        // checking after each task because the dialog is gone again by the end.
        while (shadowOf(main).peekNextStartedActivity() == null && !looper.isIdle) {
            looper.runOneTask()
            if (fm.findFragmentByTag("LoadingDialog")?.isAdded == true) loaderShown = true
        }
        assertTrue(loaderShown)
        assertEquals(intent, shadowOf(main).nextStartedActivity)
        looper.idle()
        // Once the queue is drained, the loader has been removed.
        assertNull(fm.findFragmentByTag("LoadingDialog"))
    }
}
