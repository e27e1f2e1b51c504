/*
 * Presents the app's settings screen and keeps one shared Setting object in step with what the
 * user taps. The screen is inflated in onCreateView, then onViewCreated starts observing the view
 * model's settings and attaches the listeners. Clicks, switch changes and dialog callbacks all
 * change that same Setting and pass it to viewModel.updateSettings to be saved. Some rows leave
 * the screen instead: they open other activities, share or feedback choosers, a store page, or an
 * ad before the home destination, and two rows clear the browser history or the cache.
 */
package com.belverio.downloader.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.belverio.downloader.DownloadPathChooserActivity
import com.belverio.downloader.IntroActivity
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.data.Setting
import com.belverio.downloader.databinding.FragmentSettingBinding
import com.belverio.downloader.dialogs.HomePageDialog
import com.belverio.downloader.dialogs.LanguageChooserDialog
import com.belverio.downloader.dialogs.SearchEngineDialog
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.SettingViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One fragment is the listener for every clickable row and every switch, so onClick and
 * onCheckedChanged pick the branch by comparing the sender with the views in the binding.
 */
class SettingFragment : Fragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var binding: FragmentSettingBinding
    /**
     * Set only by the observer in fillData, and then replaced by each new value the view model
     * emits; every handler changes this object in place before saving it.
     */
    lateinit var setting: Setting
    /**
     * Looked up on first use, so AdHelper.getInstance() is not called until a legal row is tapped.
     */
    private val adHelper by lazy { AdHelper.getInstance() }

    /**
     * The factory gets the fragment's context, so the view model can only be created once the
     * fragment is attached; it is scoped to this fragment.
     */
    private val viewModel: SettingViewModel by viewModels {
        InjectorUtils.provideSettingViewModelFactory(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // Not attached to the container here (false); the fragment manager adds the returned root
        // view itself.
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        if (context != null) {

        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observation starts before the listeners are attached, but the settings may still arrive
        // later, which is why onCheckedChanged checks whether setting is initialized.
        fillData()
        setListener()
    }

    /**
     * The rows are matched by comparing the view with the binding's views, so a view that is not
     * listed here falls through and only triggers the save at the end.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.imgBack -> {
                activity?.onBackPressed()
            }

            binding.relDownloadLocation -> {
                startActivity(
                    Intent(
                        activity ?: throw NullPointerException(),
                        DownloadPathChooserActivity::class.java
                    )
                )
            }

            binding.linearHomepage -> {
                showHomePageDialog()
            }

            binding.linearSearchEngine -> {
                showSearchEngineDialog()
            }

            binding.lblClearHistory -> {
                clearHistory()
            }

            binding.lblClearCache -> {
                clearCache()
            }

            binding.lblHowToUse -> {
                startActivity(Intent(activity ?: throw NullPointerException(),
                    IntroActivity::class.java))
            }

            binding.lblRateOurApp -> {
                openInPlayStore()
            }

            binding.lblUserAgreement -> {
                // The link is stored on HomeFragment before the ad is shown, because the ad helper
                // then moves to the home destination, which reads it there. The cast means the
                // host activity must be a MainActivity.
                HomeFragment.externalLink = "https://docs.example/policy.txt"
                adHelper.showAd(requireContext(),
                    null,
                    activity as MainActivity,
                    R.id.navigation_home)
            }

            binding.lblPrivacyPolicy -> {
                HomeFragment.externalLink = "https://docs.example/policy.txt"
                adHelper.showAd(requireContext(),
                    null,
                    activity as MainActivity,
                    R.id.navigation_home)
            }

            binding.linearCheckForUpdate -> {
                openInPlayStore()
            }
            binding.linearLanguage -> {
                showLanguageDialog()
            }

            binding.lblShareApp -> {
                // A plain-text send intent wrapped in a chooser, so the user picks which app
                // shares the invite text.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hello Friends," +
                            "  Install an amazing application from Play store to download video from video site " +
                            "Download app from below link " +
                            "\n\n https://play.google.com/store/apps/details?id=com.belverio.downloader")
                startActivity(Intent.createChooser(shareIntent, "Invite Friends via"))
            }

            binding.lblFeedback -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in
                // arrayOf.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Downloader Pro Feedback")
                intent.putExtra(Intent.EXTRA_TEXT, "Write your feedback here")
                startActivity(Intent.createChooser(intent, "Send Feedback"))
            }
        }
        // Runs after every branch, including the ones that only navigate or open a dialog. For
        // dialog rows this saves the value from before the choice, and the dialog callback saves
        // again once a choice is made. Before the settings are loaded there is nothing to save.
        if (this::setting.isInitialized) viewModel.updateSettings(setting)
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Switches can fire before the settings have been loaded
        if (!this::setting.isInitialized) return
        when (button) {
            binding.switchBlockAds -> {
                setting.isBlockAds = isChecked
            }

            binding.switchDownloadWifi -> {
                setting.downloadOverWifi = isChecked
            }

            binding.switchSavePassword -> {
                setting.savePassword = isChecked
            }

            binding.switchIncognitoOn -> {
                setting.incognitoOn = isChecked
            }
        }
        viewModel.updateSettings(setting)
    }

    /**
     * binding.viewModel is set on each emission so the layout's data binding can show the current
     * values; setting is replaced by the newest object from the view model each time.
     */
    private fun fillData() {
        viewModel.settings.observe(viewLifecycleOwner, Observer {
            // Room gives null until the first-run worker has written the settings row.
            setting = it ?: return@Observer
            binding.viewModel = viewModel
        })
    }

    /**
     * Every row and switch points back to this fragment, which makes onClick and onCheckedChanged
     * the only entry points for user changes.
     */
    private fun setListener() {
        binding.imgBack.setOnClickListener(this)
        binding.relDownloadLocation.setOnClickListener(this)
        binding.linearHomepage.setOnClickListener(this)
        binding.linearSearchEngine.setOnClickListener(this)
        binding.linearLanguage.setOnClickListener(this)
        binding.lblClearCache.setOnClickListener(this)
        binding.lblHowToUse.setOnClickListener(this)
        binding.lblRateOurApp.setOnClickListener(this)
        binding.lblUserAgreement.setOnClickListener(this)
        binding.lblClearHistory.setOnClickListener(this)
        binding.lblPrivacyPolicy.setOnClickListener(this)
        binding.linearCheckForUpdate.setOnClickListener(this)
        binding.lblShareApp.setOnClickListener(this)
        binding.lblFeedback.setOnClickListener(this)

        binding.switchBlockAds.setOnCheckedChangeListener(this)
        binding.switchDownloadWifi.setOnCheckedChangeListener(this)
        binding.switchSavePassword.setOnCheckedChangeListener(this)
        binding.switchIncognitoOn.setOnCheckedChangeListener(this)
    }

    /**
     * The current engine goes to the dialog under the key "search_engine_name" so it can show what
     * is selected. The chosen engine comes back through the callback, which writes it into setting
     * and saves it.
     */
    private fun showSearchEngineDialog() {
        if (!this::setting.isInitialized) return
        val searchEngineDialog = SearchEngineDialog()
        val bundle = Bundle()
        bundle.putString("search_engine_name", setting.searchEngine)
        searchEngineDialog.arguments = bundle
        searchEngineDialog.onSearchEngineSelect = object : SearchEngineDialog.OnSearchEngineSelect {
            override fun onSelect(searchEngine: String) {
                setting.searchEngine = searchEngine
                viewModel.updateSettings(setting)
            }
        }
        searchEngineDialog.show(activity!!.supportFragmentManager, searchEngineDialog.javaClass.simpleName)
    }

    /**
     * Works the same way as the search engine dialog, with the key "home_page". The setting is
     * only changed when the dialog reports a choice through onSelect.
     */
    private fun showHomePageDialog() {
        if (!this::setting.isInitialized) return
        val homePageDialog = HomePageDialog()
        val bundle = Bundle()
        bundle.putString("home_page", setting.homePage)
        homePageDialog.arguments = bundle
        homePageDialog.onHomePageSelectListener = object : HomePageDialog.OnHomePageSelectListener {
                override fun onSelect(homePageName: String) {
                    setting.homePage = homePageName
                    viewModel.updateSettings(setting)
                }
            }
        homePageDialog.show(activity!!.supportFragmentManager, homePageDialog.javaClass.simpleName)
    }

    /**
     * Opens the app's store page with a generic VIEW intent, so any app that handles the link can
     * answer it; both the rate row and the update row use this.
     */
    private fun openInPlayStore() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.belverio.downloader")))
    }

    /**
     * Both the language name and its code go into the dialog, and both come back together and are
     * saved together, so the two values stay matched.
     */
    private fun showLanguageDialog() {
        if (!this::setting.isInitialized) return
        val languageChooserDialog = LanguageChooserDialog()
        val bundle = Bundle()
        bundle.putString("selected_language", setting.selectedLanguage)
        bundle.putString("selected_language_code", setting.languageCode)
        languageChooserDialog.arguments = bundle
        languageChooserDialog.onLanguageChooseListener = object : LanguageChooserDialog.OnLanguageChooseListener {
                override fun onLanguageChoose(selectedLanguage: String, languageCode: String) {
                    setting.selectedLanguage = selectedLanguage
                    setting.languageCode = languageCode
                    viewModel.updateSettings(setting)
                }
            }
        languageChooserDialog.show(activity!!.supportFragmentManager,
            languageChooserDialog.javaClass.simpleName)
    }

    /**
     * The repository comes from the shared database singleton, and the delete runs in a coroutine
     * so the database work does not block the click handler.
     */
    private fun clearHistory() {
        val historyRepo = HistoryRepo.getInstance(AppDatabase.getInstance(requireContext()).historyDao())
        GlobalScope.launch {
            historyRepo.deleteFullHistory()
            // The toast has to be shown on the main thread; if the activity is already gone, the
            // safe call skips the toast, but the history is still deleted.
            activity?.runOnUiThread {
                Toast.makeText(requireContext(), "Browser history cleared.", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * deleteRecursively returns true only if the whole cache directory was removed. A partial
     * delete, or a missing context, shows the failure message.
     */
    private fun clearCache() {
        if (context?.cacheDir?.deleteRecursively() == true) {
            Toast.makeText(context, "Caches successfully deleted.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Caches could not be deleted.", Toast.LENGTH_SHORT).show()
        }
    }
}
