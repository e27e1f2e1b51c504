/*
 * Runs the browser home screen: a start page of site shortcuts with history and bookmark tabs,
 * plus a WebView that is built and torn down on demand inside linearWebViewContainer. When a page
 * reaches full progress, the chrome client hands its URL to DownloadVideoParser. The detected data
 * lands in vimeoVideo or m3U8VideoDetails, and the floating download button later passes it to
 * DownloadOptionDialog. Settings and tabs arrive through LiveData from repositories built on
 * AppDatabase DAOs: setHomePage picks the start page and getTabList picks the current tab. The
 * imgRefresh tag string ("image_of_mic", "image_of_clear", "image_of_refresh") is shared state
 * read and written by several listeners. Almost every member calls requireView, so it may only run
 * between onViewCreated and view destruction.
 */
package com.belverio.downloader.fragments

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.google.android.material.tabs.TabLayout
import com.belverio.downloader.BookmarkActivity
import com.belverio.downloader.DownloadingActivity
import com.belverio.downloader.HistoryActivity
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.HistoryBookmarkAdapter
import com.belverio.downloader.adapters.DownloadedOthersAdapter
import com.belverio.downloader.adapters.DownloadedPhotosAdapter
import com.belverio.downloader.adapters.DownloadedVideoAdapter
import com.belverio.downloader.adapters.TabsAdapter
import com.belverio.downloader.app.DownloaderPro
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.BookmarkRepo
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingRepo
import com.belverio.downloader.data.Tabs
import com.belverio.downloader.data.TabsRepo
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.ConfirmExitDialog
import com.belverio.downloader.dialogs.DownloadOptionDialog
import com.belverio.downloader.dialogs.HistoryDeleteDialog
import com.belverio.downloader.dialogs.ImageDownloadDialog
import com.belverio.downloader.dialogs.NoLinkGetDialog
import com.belverio.downloader.dialogs.ShowAllTabsDialog
import com.belverio.downloader.dialogs.YoutubeRestrictionDialog
import com.belverio.downloader.downloadinghelper.DownloadVideoParser
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.helpers.SharedPrefHelper
import com.belverio.downloader.interfaces.OnBackPressListener
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.interfaces.OnMenuReselectListener
import com.belverio.downloader.interfaces.OnTabSelectionListener
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.objects.Constant
import com.belverio.downloader.views.BannerAdView
import com.belverio.downloader.views.CustomViewPager
import com.belverio.downloader.views.MovableFloatingActionButton

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One onClick handler serves both the fragment's own buttons and the rows of the popup menu,
 * because every one of them registers this fragment as its click listener.
 */
class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * Holds the inflated layout from onCreateView; after that it is the same view that requireView
     * returns.
     */
    lateinit var homeView : View
    /**
     * Rebuilt on every showHomeMenu call, so it is uninitialized until the menu has been opened
     * once.
     */
    private lateinit var homeMenuPopUpView : View
    private lateinit var homeMenuPopUpWindow : PopupWindow
    /**
     * Assigned in setHomePage; the desktop and incognito switch handlers write through it, which
     * is only possible after the menu was opened from an already-started fragment.
     */
    lateinit var settingRepo : SettingRepo
    /**
     * Assigned only in getTabList, so changeCurrentTabToHome, which persists through it, needs
     * getTabList to have run first.
     */
    lateinit var tabsRepo : TabsRepo
    /**
     * Assigned lazily in deleteHistory, right before its only use.
     */
    private lateinit var historyRepo : HistoryRepo

    /**
     * Null means "not adopted yet": getTabList's observer only takes a list while this is null, so
     * the tab dialog callbacks null it to force the next emission to be adopted.
     */
    var tabList : List<Tabs>? = null
    /**
     * The tab whose page is shown; changeCurrentTabToHome mutates this object in place and writes
     * it back to the tabs table.
     */
    var currentTab: Tabs? = null
    /**
     * The last URL sent through parseVideoFromWebViewUrl; it suppresses parsing the same URL twice
     * in a row, and the "next" bottom-menu item reopens it after the WebView has been hidden.
     */
    private var lastOpenUrl = ""
    /**
     * Latest settings row from the repository, null until the first LiveData emission;
     * showHomeMenu dereferences it with !!, so the menu relies on that emission having happened.
     */
    var setting : Setting? = null
    /**
     * Set when the tab dialog reports a new tab; getTabList then makes the last tab in the list
     * current.
     */
    var isLastIdSelected = false

    /**
     * Stream details found on the current page; the download button passes this along with
     * vimeoVideo, and going home clears both.
     */
    var m3U8VideoDetails : M3U8VideoDetails? = null
    var isOneTimeYoutubeBlockDialogShown = false

    /**
     * Last direct video found by either parser path, whatever the site; changeCurrentTabToHome
     * resets it to null.
     */
    var vimeoVideo : DownloadVideoData? = null
    /**
     * showAd is called either with an Intent to start an activity or with MainActivity and a menu
     * id, as the call sites in onClick show.
     */
    private val adHelper : AdHelper by lazy(AdHelperProvider)

    /**
     * Null until the first addWebView. hideWebView destroys the instance but keeps the reference,
     * so later code tells a live page from a dead one by isShown rather than by null.
     */
    var webView : WebView ?= null
    /**
     * URLs already sent through the direct-URL parse path. Only entries are added here and nothing
     * removes them, so each such URL takes that path once per fragment instance.
     */
    private val loadedUrls = HashMap<String, Boolean>()
    /**
     * Ad verdict per requested URL, kept apart from loadedUrls; written from WebView threads.
     */
    val adUrls = ConcurrentHashMap<String?, Boolean>()
    /**
     * Image URL captured by the long-press hit test and consumed, then cleared, by
     * onImageDownloadOptionChoose.
     */
    var longClickObjectLink : String?= null

    /**
     * Shared across instances: externalLink is a pending URL that setHomePage's persistent
     * observer opens and then nulls, and homeFragment points at the instance that last ran
     * onViewCreated.
     */
    companion object {
        var externalLink : String ?= null
        /**
         * onActivityResult matches on this value to recognize the speech-recognition result
         * started in startListenAudio.
         */
        const val SPEECH_REQUEST_CODE = 132
        lateinit var homeFragment : HomeFragment
    }

    /**
     * Stores the "selected_tab_id" integer that getTabList uses to pick the current tab among
     * several.
     */
    private val sharedPrefHelper: SharedPrefHelper by lazy(SharedPrefHelperFactory)
    private val downloadVideoParser = DownloadVideoParser()

    /**
     * Created in setListener; webViewOnTouchListener calls it unguarded, so setListener must have
     * run before any WebView receives touches.
     */
    private lateinit var gestureDetector: GestureDetector

    /**
     * Filled in by addPreviousNextBottomMenuAndListener; removePreviousNextBottomMenu reads it, so
     * the add call has to come first.
     */
    private lateinit var mainBottomMenu: Menu

    //listener
    private val webViewLongPressListner = object : View.OnLongClickListener{
        // Only image hit types open the dialog. The link is stored just after show(), but the
        // option callback fires only on a later user choice, so the field is filled by then.
        // Returning false lets the WebView's own long-press handling run as well.
        override fun onLongClick(view : View):Boolean{
            val result: WebView.HitTestResult = webView!!.hitTestResult
            if (result.type == WebView.HitTestResult.IMAGE_TYPE ||
                result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                showImageDownloadDialog()
                longClickObjectLink = result.extra
            }
            return false
        }
    }

    /**
     * Resets the download button to its neutral tint once a page finishes;
     * showDownloadButtonWithAnimation is what turns it to the download color.
     */
    private val customWebViewClient = object : HomeFragmentCustomWebViewClient(this){

        // Callback from the WebView once a page has finished loading.
        override fun onPageFinished(view: WebView, url: String) {
            try {
                requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
            } catch (e: Exception) {
                // the fragment view may already be gone
            }
            super.onPageFinished(view, url)
        }
    }

    /**
     * The progress callback doubles as the trigger for video detection, because it fires for each
     * navigation, including in-page ones, with the WebView's current URL.
     */
    private val customWebChromeClient = object : HomeFragmentCustomWebChromeClient(this){
        override fun onProgressChanged(view: WebView, newProgress : Int){
            // Skipped entirely while the fragment is hidden, so pages loading in the background
            // neither update the UI nor get parsed.
            if (this@HomeFragment.isVisible) {
                val loadingUrls = view.url
                if (loadingUrls != null) {
                    // Keeps the clear icon while the user is editing the address, and otherwise
                    // shows refresh so a tap reloads.
                    if (this@HomeFragment.isAdded && !requireView().findViewById<ImageView>(R.id.imgRefresh).tag.toString().equals("image_of_clear", true)) {
                        requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_refresh)
                        requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_refresh"
                    }
                    requireView().findViewById<ProgressBar>(R.id.progressLoading).progress = newProgress
                    // Detection only happens at 100 percent, so partially loaded pages are never
                    // parsed.
                    if (newProgress == 100) {
                        requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
                        // URLs with one of these markers take the direct parse path once. Example:
                        // a URL ending in ".mp4" goes to parseVideoFromWebViewUrl the first time
                        // it reaches 100; on a second load loadedUrls already holds it, so it
                        // falls to the else branch and goes to parseVideoFromInsideLink instead.
                        if ((loadingUrls.contains("vimeo") || loadingUrls.contains(".mp4") || loadingUrls.contains("3da.us.archive.org")
                                        || loadingUrls.contains("dailymotion") || loadingUrls.contains(".googlevideo.com/")) && loadedUrls[loadingUrls] == null) {
                            loadedUrls[loadingUrls] = true
                            parseVideoFromWebViewUrl(loadingUrls)
                        } else if (!loadingUrls.contains("dropbox")) {
                            parseVideoFromInsideLink(loadingUrls)
                        }
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    //search
    private val onEditorActionListener = object : TextView.OnEditorActionListener{
        // Only the IME search action is handled; returning false for other actions leaves them to
        // the default editor behavior.
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                val link = requireView().findViewById<EditText>(R.id.txtSiteUrl).text.toString()
                // performSearch decides from the trimmed text whether it is a URL to open or a
                // query for the search engine.
                performSearch(link.trim())
                // Forces the refresh state so the next tap on this icon reloads the page instead
                // of clearing the field.
                requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_refresh)
                requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_refresh"
                return true
            }
            return false
        }
    }

    private val onTextChangeListener = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Only switches to the clear icon; an emptied field keeps it until performRefresh or
        // hideWebView resets the tag. The !! assumes the platform never passes a null sequence.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s!!.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_clear)
                requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_clear"
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    //------------tabs----------

    private val onTabSelectionListener = object : OnTabSelectionListener{
        // Registered on TabsAdapter in setListener, so picking a tab there makes it current and
        // shows its page or the start page.
        override fun onTabSelect(tabs: Tabs?) {
            currentTab = tabs
            showWebViewAccordTab()
        }
    }

    private val onBackPressListener = object : OnBackPressListener{
        // Back first walks the WebView history; once that is exhausted it returns to the start
        // page and resets the tab. With no visible page it asks whether to leave the app.
        override fun onBackPress() {
            if (webView != null && webView!!.isShown) {
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                } else {
                    hideWebView()
                    showLogosAndBadges()
                    // Marks the tab as "Homepage" and persists it, so a later "Last Open" start
                    // shows the start page for this tab.
                    changeCurrentTabToHome()
                    requireView().findViewById<EditText>(R.id.txtSiteUrl).setText(null)
                }
            } else {
                showConfirmExitDialog()
            }
        }
    }

    private val onMenuReselectListener = object : OnMenuReselectListener{
        // Reselecting the home item acts as a "go home" shortcut for the current tab.
        override fun menuReselect(menuItem: MenuItem) {
            if (menuItem.itemId == R.id.navigation_home) {
                changeCurrentTabToHome()
            }
        }

        // MainActivity reports visibility so the extra previous/next bottom items exist only while
        // this screen is shown.
        override fun isHomeFragmentVisible(isVisible: Boolean) {
            if (isVisible) {
                addPreviousNextBottomMenuAndListener()
            } else {
                removePreviousNextBottomMenu()
            }
        }

    }

    private val onHistoryBookmarkSelect = object : OnHistoryBookmarkSelect {
        // The link is parked in the companion, and setHomePage's persistent settings observer
        // notices it on its next emission and opens it through showExternalLink.
        override fun onSelect(siteUrl: String) {
            externalLink = siteUrl
            setHomePage()
        }
    }

    // View, open in new tab, save, share or copy the long-pressed image.
    private val onImageDownloadOptionChoose = ImageDownloadOptionListener(this)

    /**
     * Inflates fragment_home and keeps it in homeView for the fragment's later lookups.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        homeView = inflater.inflate(R.layout.fragment_home, container, false)
        return homeView
    }

    /**
     * Runs once per view creation: publishes this instance in the companion, refreshes the
     * download badge, wires listeners and builds the history/bookmark pager.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeFragment = this@HomeFragment
        PumpHelper.getInstance(requireContext()).showDownloadBadge()
        setListener()
        showHistoryBookMark()
    }


    /**
     * Runs on every start. Each call adds another global-layout listener and two more settings
     * observers; the first observer removes itself after choosing a page, and the second stays
     * until the view lifecycle ends.
     */
    override fun onStart() {
        super.onStart()
        setKeyboardListener()
        // setListener already ran in onViewCreated; repeating it here points MainActivity's and
        // the other screens' callbacks back at this instance each time it starts again.
        setListener()
        setHomePage()
    }

    /**
     * Takes focus so hardware key events reach the root view's key listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        // On ACTION_DOWN, back goes through WebView history or else MainActivity.onBackPressed,
        // and other keys return false. For any other action, handled keeps its initial true, so
        // key-up events are reported as consumed.
        view?.setOnKeyListener { _, keyCode, event ->
            var handled = true
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView != null && webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        (activity as MainActivity).onBackPressed()
                    }
                    handled = true
                } else {
                    handled = false
                }
            }
            handled
        }
    }

    //-------------------common--------------------------------

    override fun onClick(view : View){
        // Each branch looks up a view and compares identity in order. The popup branches are
        // evaluated only after every main-view branch has failed, which happens only for popup
        // rows, so homeMenuPopUpView is initialized by then.
        when(view){
            requireView().findViewById<ImageView>(R.id.imgShowTab)->{
                showAllTabs()
            }
            requireView().findViewById<ImageView>(R.id.imgRefresh)->{
                performRefresh()
            }
            requireView().findViewById<ImageView>(R.id.imgHomeMenu)->{
                showHomeMenu()
            }
            requireView().findViewById<ImageView>(R.id.imgDownloads)->{
                val intent = Intent(requireActivity(), DownloadingActivity::class.java)
                // The ad helper receives the Intent and is the one that launches the downloads
                // screen.
                adHelper.showAd(requireContext(), intent, null, null)
            }
            // Every shortcut follows the same order: hide the start page, create a new WebView,
            // then load the site, because setCurrentLink needs webView to exist.
            requireView().findViewById<LinearLayout>(R.id.linearGoogle)->{
                hideLogoAndBadges()
                addWebView()
                setCurrentLink("https://www.google.com/")
            }
            requireView().findViewById<LinearLayout>(R.id.linearVimeo)->{
                hideLogoAndBadges()
                addWebView()
                setCurrentLink("https://vimeo.com/categories")
            }
            requireView().findViewById<LinearLayout>(R.id.linearDailymotion)->{
                hideLogoAndBadges()
                addWebView()
                setCurrentLink("https://www.dailymotion.com/")
            }
            requireView().findViewById<LinearLayout>(R.id.linearFacebook)->{
                hideLogoAndBadges()
                addWebView()
                setCurrentLink("https://www.facebook.com/facebookapp/video_grid/")
            }
            requireView().findViewById<LinearLayout>(R.id.linearInstagram)->{
                hideLogoAndBadges()
                addWebView()
                setCurrentLink("https://www.instagram.com/instagram/?hl=en")
            }
            requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload)->{
                showDownloadOption()
            }
            // The bookmark copies icon, title and URL from currentTab; in the Homepage state those
            // can be null and are stored as such.
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relAddBookmark)->{
                val bookmarkRepo = BookmarkRepo.getInstance(AppDatabase.getInstance(requireContext()).bookmarkDao())
                // Runs the insert on a GlobalScope coroutine so the database write stays off the
                // main thread, and the popup closes at once without waiting for it.
                GlobalScope.launch {
                    bookmarkRepo.insert(Bookmark(null, currentTab?.icon, currentTab?.title, currentTab?.siteUrl))
                }
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relBookmars)->{
                val intent = Intent(requireActivity(), BookmarkActivity::class.java)
                adHelper.showAd(requireContext(), intent, null, null)
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relCopyLink)->{
                copyLinkToClipboard(currentTab?.siteUrl)
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relShare)->{
                // Falls back to a fixed host string when there is no current URL, so the share
                // sheet always receives some text.
                val linkToShare: String = currentTab?.siteUrl?: "www.google.com"
                shareLink(linkToShare)
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relHistory)->{
                val intent = Intent(requireActivity(), HistoryActivity::class.java)
                adHelper.showAd(requireContext(), intent, null, null)
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relClearHistory)->{
                showConfirmDeleteDialog()
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relSetting)->{
                // Passes MainActivity and the settings menu id instead of an Intent, so the helper
                // switches the bottom navigation tab after the ad.
                adHelper.showAd(requireContext(), null, (activity as MainActivity), R.id.navigation_setting)
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<Switch>(R.id.switchDesktopMode)->{

                // Changes the cached setting object in place; if setting is null nothing changes
                // and nothing is persisted. The reload makes the new user agent take effect on the
                // open page.
                setting?.desktopModeOn = homeMenuPopUpView.findViewById<Switch>(R.id.switchDesktopMode).isChecked
                webView?.let {
                    it.settings.userAgentString = getUserAgent()
                    it.reload()
                }
                // Persisting triggers another settings emission, and the persistent observer in
                // setHomePage then reapplies the user agent as well.
                GlobalScope.launch {
                    saveDesktopModeSetting()
                }
                homeMenuPopUpWindow.dismiss()
            }
            homeMenuPopUpView.findViewById<Switch>(R.id.switchIncognitoMode)->{
                // Only the flag is saved here; the yellow or white tab-icon tint follows when the
                // settings observer sees the updated row.
                setting?.incognitoOn = homeMenuPopUpView.findViewById<Switch>(R.id.switchIncognitoMode).isChecked
                GlobalScope.launch {
                    saveIncognitoSetting()
                }
                homeMenuPopUpWindow.dismiss()
            }
        }
    }

    /**
     * Either dialog callback nulls tabList, so the still-registered getTabList observer adopts the
     * changed tab list on its next emission.
     */
    private fun showAllTabs() {
        val allTabDialog = ShowAllTabsDialog()
        allTabDialog.onAllTabCloseListener = object : ShowAllTabsDialog.OnAllTabCloseListener {
            override fun allTabClose() {
                // Resets the current tab before dropping the list, so the start page is shown for
                // the closed tabs.
                changeCurrentTabToHome()
                tabList = null
            }

            override fun onAddingTab() {
                // Tells the next list adoption to select the newly added last tab.
                isLastIdSelected = true
                tabList = null
            }
        }
        allTabDialog.show(requireActivity().supportFragmentManager, allTabDialog.javaClass.simpleName)
    }

    /**
     * Only the speech request code is handled, and only on RESULT_OK; cancelled recognition does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == SPEECH_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // The first entry of EXTRA_RESULTS is used as the search text, and the other
                // alternatives are ignored.
                val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (results != null && results.isNotEmpty()) {
                    performSearch(results[0])
                }
            }
        }
    }

    //-----------------------common--------------------------------------

    //--------------------home---------------------------------------
    private fun setListener(){
        // Every main-view control routes to onClick, which tells them apart by view identity.
        requireView().findViewById<ImageView>(R.id.imgShowTab).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgRefresh).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgHomeMenu).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgDownloads).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearGoogle).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearVimeo).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearDailymotion).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearFacebook).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearInstagram).setOnClickListener(this)
        requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.txtSiteUrl).setOnEditorActionListener(onEditorActionListener)
        // Each call adds another watcher, so after onViewCreated and onStart the same watcher is
        // registered more than once; its effect is the same image and tag either way.
        requireView().findViewById<EditText>(R.id.txtSiteUrl).addTextChangedListener(onTextChangeListener)
        // Points tab selection, activity back presses and menu reselects at this fragment's
        // handlers.
        TabsAdapter.onTabSelectionListener = onTabSelectionListener
        (activity as MainActivity).onBackPressListener = onBackPressListener
        (activity as MainActivity).onMenuReselectListener = onMenuReselectListener
        // The same select callback goes to the history, bookmark and downloaded-item screens, so
        // choosing a link in any of them opens it here.
        HistoryFragment.onHistoryBookmarkSelect = onHistoryBookmarkSelect
        BookmarkFragment.onHistoryBookmarkSelect = onHistoryBookmarkSelect
        DownloadedVideoAdapter.onHistoryBookmarkSelect = onHistoryBookmarkSelect
        DownloadedPhotosAdapter.onHistoryBookmarkSelect = onHistoryBookmarkSelect
        DownloadedOthersAdapter.onHistoryBookmarkSelect = onHistoryBookmarkSelect

        // Rebuilt on each call, bound to onWebViewScroll so flings can show or hide the header.
        gestureDetector = GestureDetector(requireContext(), onWebViewScroll)
    }

    /**
     * Wires the history/bookmark pager to its tab strip; a page limit of 2 keeps both neighbouring
     * pages alive while swiping.
     */
    private fun showHistoryBookMark(){
        requireView().findViewById<CustomViewPager>(R.id.viewPagerHistoryBookmark).adapter = HistoryBookmarkAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.tabHistoryBookmark).setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.viewPagerHistoryBookmark))
        requireView().findViewById<CustomViewPager>(R.id.viewPagerHistoryBookmark).offscreenPageLimit = 2
    }

    /**
     * Attaches two observers to the same settings LiveData: a one-shot one that chooses the start
     * page, and a persistent one that applies settings changes.
     */
    fun setHomePage(){
        settingRepo = SettingRepo.getInstance(AppDatabase.getInstance(requireContext()).settingDao())

        // one-shot observer that picks the start page, then removes itself
        val settingLiveData: LiveData<Setting> = settingRepo.settings
        settingLiveData.observe(viewLifecycleOwner, object : Observer<Setting> {
            override fun onChanged(t: Setting?) {
                if (t != null) {
                    setting = t
                    // While hidden it returns before removing itself, so the one-shot observer
                    // stays registered and decides on a later emission.
                    if (isHidden)
                        return

                    // "Default" loads tabs without showing a page, "Last Open" loads them and
                    // shows the current tab, and "Blank Page" shows an empty WebView; any other
                    // value chooses nothing but still removes the observer.
                    if (t.homePage.equals("Default", true)) {
                        getTabList(false)
                    } else if (t.homePage.equals("Last Open", true)) {
                        getTabList(true)
                    } else if (t.homePage.equals("Blank Page", true)) {
                        getTabList(false)
                        // Only while no page is in the container, so a return to Home (or a link
                        // opened at the same time) never gets a second WebView stacked under it.
                        if (webView?.parent == null) {
                            requireView().findViewById<EditText>(R.id.txtSiteUrl).setText(requireContext().getString(
                                    R.string.about_blank))
                            hideLogoAndBadges()
                            addWebView()
                        }
                    }
                    settingLiveData.removeObserver(this)
                }
            }
        })

        // Stays registered and reapplies the user agent to any live WebView, recolors the tab icon
        // for incognito, and opens a pending externalLink.
        settingRepo.settings.observe(viewLifecycleOwner, object : Observer<Setting> {
            override fun onChanged(t: Setting?) {
                if (t != null) {
                    setting = t
                    if (webView != null) {
                        webView!!.settings.userAgentString = getUserAgent()
                    }

                    // incognitoOn is dereferenced with !!, so the settings row is expected to
                    // always carry a value here.
                    if (t.incognitoOn!!)
                        view!!.findViewById<ImageView>(R.id.imgShowTab).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorYellow))
                    else
                        view!!.findViewById<ImageView>(R.id.imgShowTab).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.white))

                    // This is the step that finally opens links parked by onHistoryBookmarkSelect.
                    if (externalLink != null) {
                        showExternalLink()
                    }
                }

            }

        })
    }

    /**
     * Destroys any current page, builds a fresh WebView and loads the parked link. It then clears
     * externalLink so later settings emissions do not open it again.
     */
    private fun showExternalLink() {
        hideWebView()
        getTabList(false)
        requireView().findViewById<EditText>(R.id.txtSiteUrl).setText(externalLink)
        hideLogoAndBadges()
        addWebView()
        setCurrentLink(externalLink!!)
        externalLink = null
    }

    /**
     * Each call registers another tab observer, but only an emission that finds tabList null
     * changes anything. With one tab it takes that tab; otherwise it matches the stored id.
     * Example: ids 3 and 7 with stored 7 picks tab 7; stored 9 finds nothing, leaving currentTab
     * null.
     */
    private fun getTabList(isShow : Boolean){
        tabsRepo = TabsRepo.getInstance((AppDatabase.getInstance(requireContext())).tabsDao())
        tabsRepo.getTabs().observe(viewLifecycleOwner, object : Observer<List<Tabs>>{
            override fun onChanged(t: List<Tabs>?) {
                // An empty list leaves tabList null, so a later non-empty emission is still
                // adopted. The !! assumes the DAO never emits null.
                if (t!!.isNotEmpty() && tabList == null) {
                    tabList = t
                    currentTab = when {
                        t.size == 1 -> t[0]
                        else -> tabList!!.find { it.id == sharedPrefHelper.getInt("selected_tab_id")}
                    }
                    // After a tab is added, the last list element becomes current and its id is
                    // saved, so later adoptions with several tabs pick it again.
                    if (isLastIdSelected) {
                        currentTab = tabList!!.last()
                        sharedPrefHelper.putInt("selected_tab_id", currentTab!!.id!!)
                        hideWebView()
                        showWebViewAccordTab()
                    }
                    if (isShow) {
                        showWebViewAccordTab()
                    }
                }
            }

        })
    }

    /**
     * With no current tab it does nothing. A "Homepage" title or a null URL shows the start page;
     * otherwise the visible WebView is reused, or a new one is created before loading.
     */
    private fun showWebViewAccordTab(){
        if (currentTab == null)
            return

        val siteLink = currentTab!!.siteUrl
        if (currentTab!!.title != "Homepage" && siteLink != null) {
            hideLogoAndBadges()
            if (webView != null) {
                if (webView!!.isShown) {
                    setCurrentLink(siteLink)
                    return
                }
            }
            addWebView()
            setCurrentLink(siteLink)
        } else {
            showLogosAndBadges()
            hideWebView()
            requireView().findViewById<EditText>(R.id.txtSiteUrl).setText(null)
        }
    }

    /**
     * Builds a new popup every time and registers each row on onClick. The switches are then set
     * from setting, which must already be loaded because of the !! dereferences.
     */
    private fun showHomeMenu(){
        val inflater : LayoutInflater = LayoutInflater.from(context)
        homeMenuPopUpView= inflater.inflate(R.layout.layout_home_popup, null, false)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relAddBookmark).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relBookmars).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relCopyLink).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relShare).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relHistory).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relClearHistory).setOnClickListener(this)
        homeMenuPopUpView.findViewById<RelativeLayout>(R.id.relSetting).setOnClickListener(this)
        homeMenuPopUpView.findViewById<Switch>(R.id.switchDesktopMode).setOnClickListener(this)
        homeMenuPopUpView.findViewById<Switch>(R.id.switchIncognitoMode).setOnClickListener(this)
        homeMenuPopUpWindow = PopupWindow(homeMenuPopUpView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Outside touches dismiss the popup, so it closes without a row being chosen.
        homeMenuPopUpWindow.isOutsideTouchable = true

        homeMenuPopUpWindow.showAsDropDown(requireView().findViewById<ImageView>(R.id.imgHomeMenu))

        if (setting!!.incognitoOn != null) {
            homeMenuPopUpView.findViewById<Switch>(R.id.switchIncognitoMode).isChecked = setting!!.incognitoOn!!
        }

        if (setting!!.desktopModeOn != null) {
            homeMenuPopUpView.findViewById<Switch>(R.id.switchDesktopMode).isChecked = setting!!.desktopModeOn!!
        }
    }

    /**
     * The icon tag picks the action: refresh reloads the live page, mic starts voice input, and
     * anything else (the clear state) empties the field and switches to the mic.
     */
    private fun performRefresh(){
        val item = requireView().findViewById<ImageView>(R.id.imgRefresh).tag.toString()
        if (item.equals("image_of_refresh", true)) {
            if (webView != null) {
                webView!!.reload()
            }
        } else if (item.equals("image_of_mic", true)) {
            startListenAudio()
        } else {
            requireView().findViewById<EditText>(R.id.txtSiteUrl).setText(null)
            requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_mic)
            requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_mic"
        }
    }

    /**
     * Creates a brand-new WebView on every call and appends it to the container. performSearch and
     * showExternalLink call hideWebView first to remove and destroy the previous one.
     */
    private fun addWebView(){
        requireView().findViewById<BannerAdView>(R.id.relBanner).visibility = View.GONE
        webView = WebView(requireContext())
        webView!!.settings.setJavaScriptEnabled(true)
        webView!!.settings.setUseWideViewPort(true)
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.setLoadWithOverviewMode(true)
        webView!!.settings.userAgentString = getUserAgent()
        // Settings-driven flags fall back to false while setting is still null.
        webView!!.settings.setJavaScriptCanOpenWindowsAutomatically(if (setting?.isBlockAds != null) setting?.isBlockAds!! else false)
        webView!!.settings.setAllowUniversalAccessFromFileURLs(false)
        webView!!.settings.setSavePassword(if (setting?.savePassword != null) setting?.savePassword!! else false)
        webView!!.settings.setBuiltInZoomControls(true)
        webView!!.settings.setDisplayZoomControls(false)
        webView!!.settings.setPluginState(WebSettings.PluginState.ON)
        // Pages are always fetched fresh rather than from the WebView cache.
        webView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = false

        webView!!.isLongClickable = true
        // Needed for the image hit test in webViewLongPressListner.
        webView!!.setOnLongClickListener(webViewLongPressListner)

        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView!!.webViewClient = customWebViewClient

        webView!!.webChromeClient = customWebChromeClient

        // The touch listener only feeds the gesture detector and returns false, so scrolling and
        // taps still reach the page.
        webView!!.setOnTouchListener(webViewOnTouchListener)

        // The container is grown to fill the screen while a page is shown; hideWebView shrinks it
        // back to WRAP_CONTENT.
        val webViewParam = requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).layoutParams
        webViewParam.height = ViewGroup.LayoutParams.MATCH_PARENT
        webViewParam.width = ViewGroup.LayoutParams.MATCH_PARENT
        requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).layoutParams = webViewParam
        requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).addView(webView)
        // The cast holds because addView on a LinearLayout gives the child
        // LinearLayout.LayoutParams.
        val params = webView!!.layoutParams as LinearLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        webView!!.layoutParams = params

        requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).show()
    }

    /**
     * Creates an empty Tabs object when none is current, so the menu actions have a tab to read,
     * and gives the tab the link being loaded. webView must already exist, so addWebView has to
     * run first.
     */
    fun setCurrentLink(currentLink : String){
        if (currentTab == null) {
            currentTab = Tabs(null, null, null, null)
        }
        currentTab!!.siteUrl = currentLink
        webView!!.loadUrl(currentLink)
    }

    private fun performSearch(link: String){
        hideWebView()
        hideLogoAndBadges()
        addWebView()
        if (Patterns.WEB_URL.matcher(link).matches()) {
            setCurrentLink(if (!URLUtil.isNetworkUrl(link)) "https://$link" else link)
        } else {
            setCurrentLink(getSearchLink(link))
        }
    }

    /**
     * Finds items by ids 1001 and 1002 on MainActivity's bottom navigation menu and gives them
     * back/forward behavior, falling back to the start page when there is no history.
     */
    private fun addPreviousNextBottomMenuAndListener(){
        mainBottomMenu = MainActivity.navView.menu
        // findItem returns null when no item with this id exists, so this relies on MainActivity
        // having added both items.
        val previousMenu = mainBottomMenu.findItem(Constant.PREVIOUS_MENU_ID)
        previousMenu.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                if (webView != null && webView!!.isShown) {
                    if (webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        changeCurrentTabToHome()
                    }
                } else {
                    changeCurrentTabToHome()
                }
                return true
            }
        })
        previousMenu.setVisible(true)

        val nextMenu = mainBottomMenu.findItem(Constant.NEXT_MENU_ID)
        nextMenu.isVisible = true
        nextMenu.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                if (webView != null && webView!!.isShown && webView!!.canGoForward()) {
                    webView!!.goForward()
                }
                // After hideWebView the destroyed WebView is still referenced but detached, so
                // isShown is false. This branch then reopens lastOpenUrl in a fresh WebView; when
                // webView is still null, nothing happens.
                if (webView != null && !webView!!.isShown) {
                    if (lastOpenUrl != "") {
                        hideLogoAndBadges()
                        addWebView()
                        setCurrentLink(lastOpenUrl)
                    }
                }
                return true
            }
        })

        // Marks the item at index 2 as checked each time the extra items are added.
        mainBottomMenu.getItem(2).isChecked = true
    }

    /**
     * Turns the current tab into the Homepage state, clears detected media and the button tint,
     * persists the tab, then lets showWebViewAccordTab see "Homepage" and show the start page.
     */
    private fun changeCurrentTabToHome(){
        currentTab?.title = "Homepage"
        currentTab?.siteUrl = null
        currentTab?.icon = null
        requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_mic)
        requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_mic"
        requireView().findViewById<ProgressBar>(R.id.progressLoading).progress = 0
        vimeoVideo = null
        m3U8VideoDetails = null
        requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))

        // The coroutine reads currentTab when it runs, not when it is launched; it needs tabsRepo
        // to have been set by getTabList.
        GlobalScope.launch {
            if (currentTab != null)
                tabsRepo.updateTabData(currentTab!!)
        }
        showWebViewAccordTab()
    }

    /**
     * Hides the start-page content and the banner so the WebView has the screen.
     */
    private fun hideLogoAndBadges(){
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorTest).visibility = View.GONE
        requireView().findViewById<BannerAdView>(R.id.relBanner).visibility = View.GONE
    }

    /**
     * The reverse of hideLogoAndBadges, used whenever the start page comes back.
     */
    private fun showLogosAndBadges(){
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorTest).visibility = View.VISIBLE
        requireView().findViewById<BannerAdView>(R.id.relBanner).visibility = View.VISIBLE
    }

    /**
     * Removes and destroys the WebView, shows the header and banner, resets the icon to mic and
     * the progress to zero, then shrinks the container. The webView reference itself is kept.
     */
    private fun hideWebView(){
        requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).hide()
        requireView().findViewById<RelativeLayout>(R.id.relHomeHeader).visibility = View.VISIBLE
        requireView().findViewById<BannerAdView>(R.id.relBanner).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_mic)
        requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_mic"
        requireView().findViewById<ProgressBar>(R.id.progressLoading).progress = 0
        if (webView != null) {
            requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).removeView(webView)
            webView!!.clearHistory()
            webView!!.destroy()
        }
        val webViewParam = requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).layoutParams
        webViewParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
        webViewParam.width = ViewGroup.LayoutParams.WRAP_CONTENT
        requireView().findViewById<LinearLayout>(R.id.linearWebViewContainer).layoutParams = webViewParam
    }

    /**
     * Maps the stored engine name to a query prefix; null or unknown names fall back to the Google
     * prefix. The text is URL-encoded in UTF-8, so with "Bing" the input "cat videos" becomes the
     * Bing prefix followed by "cat+videos".
     */
    private fun getSearchLink(link : String): String {
        val searchEngine = when(setting?.searchEngine) {
            "Bing" -> "https://www.bing.com/search?q="
            "Baidu" -> "https://www.baidu.com/s?wd="
            "Naver" -> "https://search.naver.com/search.naver?query="
            "Yahoo" -> "https://search.yahoo.com/search?p="
            "DuckDuckGo" -> "https://duckduckgo.com/?q="
            "Yandex" -> "https://yandex.com/search/?text="
            "Aol" -> "https://search.aol.com/aol/search?q="
            "Google" -> "https://www.google.com/search?q="
            else -> null
        }
        //Google is default

        val query = URLEncoder.encode(link, "UTF-8")
        return searchEngine?.plus(query) ?: "https://www.google.com/search?q=${query}"
    }

    /**
     * Uses the address field's window token, so the keyboard closes regardless of which view has
     * focus.
     */
    private fun hideKeyboard(){
        val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.txtSiteUrl).windowToken, 0)
    }

    /**
     * Only hides the extra items, so addPreviousNextBottomMenuAndListener can make them visible
     * again later.
     */
    private fun removePreviousNextBottomMenu(){
        var menuToRemove = mainBottomMenu.findItem(Constant.PREVIOUS_MENU_ID)
        menuToRemove.isVisible = false
        menuToRemove = mainBottomMenu.findItem(Constant.NEXT_MENU_ID)
        menuToRemove.isVisible = false
    }

    /**
     * A null link does nothing and shows no toast. The clipboard service comes from the
     * application instance rather than the fragment context.
     */
    fun copyLinkToClipboard(linkToCopy : String?){
        if (linkToCopy != null) {
            val clipboard = DownloaderPro.mInstance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("simple text",linkToCopy)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Link is copied to clipboard", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Opens the system chooser with the link as plain text.
     */
    fun shareLink(linkToShare : String){
        val intentShareFile = Intent(Intent.ACTION_SEND)
        intentShareFile.type = "text/plain"
        intentShareFile.putExtra(Intent.EXTRA_TEXT, linkToShare)
        startActivity(Intent.createChooser(intentShareFile, "Share Link via"))
    }

    /**
     * The delete dialog gets no selected task and asks for confirmation; only the delete button
     * clears the history.
     */
    private fun showConfirmDeleteDialog(){
        val deleteDialog = HistoryDeleteDialog()
        val deleteDialogBundle = Bundle()
        deleteDialogBundle.putString("selected_task", null)
        deleteDialogBundle.putBoolean("is_show_r_u_sure", true)
        deleteDialog.arguments = deleteDialogBundle
        deleteDialog.onButtonClick = object : ConfirmDeleteDialog.OnButtonClick {
            override fun onDeleteClick() {
                deleteHistory()
            }

            override fun onCancelClick() {

            }
        }
        deleteDialog.show(childFragmentManager, deleteDialog.javaClass.simpleName)
    }

    /**
     * Clears the whole history table on a background coroutine.
     */
    private fun deleteHistory(){
        historyRepo = HistoryRepo.getInstance((AppDatabase.getInstance(requireContext())).historyDao())
        GlobalScope.launch {
            historyRepo.deleteFullHistory()
        }
    }

    /**
     * Checks recognizer availability first and shows a toast if none exists; otherwise the result
     * comes back through onActivityResult with SPEECH_REQUEST_CODE.
     */
    private fun startListenAudio() {
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.no_speechrecognizer_supported, Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, resources.configuration.locale)
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Something")
            startActivityForResult(intent, SPEECH_REQUEST_CODE)
        }
    }

    //--------------------webview---------------------------
    fun parseVideoFromWebViewUrl(loadedUrl: String){
        // Runs only when the URL differs from the last one parsed. It records the URL first, and
        // the callback stores the result in vimeoVideo and flashes the download button if found.
        if (lastOpenUrl != loadedUrl) {
            lastOpenUrl = loadedUrl
            val pageTitle = webView!!.title
            downloadVideoParser.parseVideoFromWebViewUrl(loadedUrl, pageTitle, ParseVideoFromWebViewUrlCallback(this))
        }
    }

    /**
     * Gives the parser the URL that reached 100 percent together with the WebView's current URL
     * and title. The callback stores both results and flashes the download button only when one
     * is non-null.
     */
    fun parseVideoFromInsideLink(loadedUrl: String){
        val siteUrl = webView!!.url!!
        val pageTitle = webView!!.title
        downloadVideoParser.parseVideoFromInsideUrl(loadedUrl, siteUrl, pageTitle, ParseVideoFromInsideLinkCallback(this))
    }

    /**
     * Decides what the download button does on the current page.
     */
    private fun showDownloadOption() {

        // Pages whose URL contains ".youtube.com" get the restriction dialog, whose other-site
        // choice reruns setHomePage. A blank page, or one not yet committed, has no URL.
        if (webView?.url?.contains(".youtube.com", true) == true) {
            val youtubeDialog = YoutubeRestrictionDialog()
            youtubeDialog.onOtherSiteSelect = object : YoutubeRestrictionDialog.OnOtherSiteSelect {
                override fun onSiteSelect() {
                    setHomePage()
                }

            }
            youtubeDialog.show(childFragmentManager, youtubeDialog.javaClass.simpleName)
        } else if (vimeoVideo == null && m3U8VideoDetails == null) {
            val linkNotGetDiaog = NoLinkGetDialog()
            linkNotGetDiaog.show(requireActivity().supportFragmentManager, linkNotGetDiaog.javaClass.simpleName)
        } else {
            val downloadOption = DownloadOptionDialog()
            val downloadOptionBundle = Bundle()
            // Both detected values are passed, either of which may be null, along with the page
            // URL.
            downloadOptionBundle.putSerializable("download_data_simple_data", vimeoVideo)
            downloadOptionBundle.putSerializable("download_m3u8_data", m3U8VideoDetails)
            downloadOptionBundle.putString("actual_link", webView!!.url)
            downloadOption.arguments = downloadOptionBundle
            downloadOption.show(requireActivity().supportFragmentManager, downloadOption.javaClass.simpleName)
        }
    }

    /**
     * Hands every WebView touch to the gesture detector.
     */
    private val webViewOnTouchListener = object : View.OnTouchListener{
        override fun onTouch(view: View?, ev: MotionEvent?): Boolean {
            gestureDetector.onTouchEvent(ev!!)
            return false
        }

    }

    /**
     * Only single-pointer flings count, so pinch zooming does not toggle the header.
     */
    private val onWebViewScroll = object : GestureDetector.SimpleOnGestureListener(){
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if  (e1 == null || e2 == null || e1.pointerCount > 1 || e2.pointerCount > 1) {
                return false
            } else {
                try {
                    // A vertical travel of more than 20 px decides the direction. Example:
                    // starting at y=500 and ending at y=450 gives 50 for an upward swipe, which
                    // hides the header; the reverse swipe shows it again.
                    if ((e1.y - e2.y) > 20) {
                        // up
                        requireView().findViewById<RelativeLayout>(R.id.relHomeHeader).visibility = View.GONE
                    } else if ((e2.y - e1.y) > 20) {
                        //down
                        requireView().findViewById<RelativeLayout>(R.id.relHomeHeader).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    // nothing
                }
            }
            return false
        }
    }

    /**
     * Adds a global-layout listener that estimates whether the soft keyboard is open and switches
     * the address icon between clear and refresh.
     */
    private fun setKeyboardListener(){
        val activityRootView = requireActivity().findViewById<View>(android.R.id.content)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                activityRootView.getWindowVisibleDisplayFrame(r)

                // The covered height is the root height minus the visible frame bottom. Example: a
                // 2000 px root with the visible frame ending at 1200 gives 800, which is over 300
                // (15 percent), so the icon turns to clear.
                val heightDiff: Int = activityRootView.rootView.height - r.bottom

                // The listener is attached to the activity, so it can run while this fragment is
                // detached; it bails out then.
                if (!isAdded)
                    return
                // The mic state is left alone, so the empty start page keeps its voice-search
                // icon.
                if (requireView().findViewById<ImageView>(R.id.imgRefresh).tag.toString().equals("image_of_mic", true))
                    return

                if (heightDiff > activityRootView.rootView.height * 0.15) { // if more than 15% of the screen, it's probably a keyboard...
                    //yes
                    requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_clear)
                    requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_clear"
                } else {
                    //no
                    requireView().findViewById<ImageView>(R.id.imgRefresh).setImageResource(R.drawable.home_refresh)
                    requireView().findViewById<ImageView>(R.id.imgRefresh).tag = "image_of_refresh"
                }
            }
        })
    }

    /**
     * Returns a fixed desktop browser string when desktopModeOn is true and a fixed mobile string
     * otherwise, including when setting is still null.
     */
    private fun getUserAgent(): String {

        val androidOSVersion = Build.VERSION.RELEASE
        val deviceModel = Build.ID
        val androidAPILevel = Build.VERSION.SDK_INT
        return if (setting?.desktopModeOn == true) {
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) " +
            "AppleWebKit/537.36 " +
            "(KHTML, like Gecko) " +
            "Chrome/76.0." +
            "3809.132 " +
            "Safari/537.36"
        } else {

            "Mozilla/5.0 (Linux; Android 10; Pixel Build/QP1A.190711.019; wv) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/76.0." +
                    "3809.132 Mobile Safari/537.36"
        }
    }

    /**
     * Confirming finishes the hosting activity; cancelling does nothing.
     */
    private fun showConfirmExitDialog(){
        val exitDialog = ConfirmExitDialog()
        exitDialog.onButtonClick = object : ConfirmDeleteDialog.OnButtonClick{
            override fun onDeleteClick() {
                activity?.finish()
            }

            override fun onCancelClick() {

            }

        }
        exitDialog.show(childFragmentManager, exitDialog.javaClass.simpleName)
    }

    /**
     * On pages whose URL contains ".youtube.com", the button stays neutral and no animation runs.
     */
    fun showDownloadButtonWithAnimation(){

        if (webView != null) {
            // A destroyed WebView that is still referenced has no URL.
            if (webView!!.url?.contains(".youtube.com") == true) {
                requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
                return
            }
        }

        val bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_animation)
        val downloadButton = requireView().findViewById<MovableFloatingActionButton>(R.id.fabDownload)

        // Runs on the main thread because it changes the button's tint and animation. It makes
        // three cycles of 500 ms download color and 500 ms neutral, about 3 seconds in total,
        // ending neutral. It is tied to the view, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorDownload))
            downloadButton.startAnimation(bounceAnimation)

            delay(500)
            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
            delay(500)

            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorDownload))
            downloadButton.startAnimation(bounceAnimation)

            delay(500)
            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
            delay(500)

            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorDownload))
            downloadButton.startAnimation(bounceAnimation)

            delay(500)
            downloadButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorBadgeText))
            delay(500)
        }
    }

    /**
     * The dialog reports back through onImageDownloadOptionChoose, which downloads the image found
     * by the last long press.
     */
    private fun showImageDownloadDialog(){
        val imageDownloadDialog = ImageDownloadDialog()
        imageDownloadDialog.onImageDownloadOptionChoose = onImageDownloadOptionChoose
        imageDownloadDialog.show(childFragmentManager, imageDownloadDialog.javaClass.simpleName)
    }

    //-----------------------webview--------------------------------------

    fun setBottomMenuListener(){
        // Public entry for the host to re-add the previous/next bottom items and their listeners.
        addPreviousNextBottomMenuAndListener()
    }
    //---------------------bottom menu------------------
}
