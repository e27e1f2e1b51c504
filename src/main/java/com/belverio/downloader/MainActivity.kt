/*
 * Hosts three fragments in one container. All three are added at startup and switched by hiding
 * and showing, so each keeps its state while another tab is visible. activeFragment tracks the
 * visible fragment, so every switch hides exactly that one before showing the target. Fragments
 * assign the lateinit listener fields, and back presses, tab reselections and permission results
 * are forwarded to them. The starting intent can pass a link to HomeFragment or use an extra to
 * pick the first tab.
 */
package com.belverio.downloader

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.fragments.DownloadFragment
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.fragments.SettingFragment
import com.belverio.downloader.fragments.VideoFragment
import com.belverio.downloader.interfaces.OnBackPressListener
import com.belverio.downloader.interfaces.OnMenuReselectListener

class MainActivity : AppCompatActivity() {
    /**
     * Read in onBackPressed when the home tab is selected. It must be assigned before then, or the
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var onBackPressListener: OnBackPressListener
    lateinit var onRequestPermissionsResultCustom:VideoFragment.OnRequestPermissionsResult
    /**
     * Used by reselection, by onBackPressed and by every changeFragment branch, so it needs the
     * same early assignment.
     */
    lateinit var onMenuReselectListener: OnMenuReselectListener
    private var homeFragment = HomeFragment()
    private var downloadFragment = DownloadFragment()
    private var settingFragment = SettingFragment()
    /**
     * Starts as homeFragment, which matches the only fragment onCreate leaves unhidden.
     */
    private var activeFragment: Fragment = homeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navView = findViewById(R.id.nav_view)
        // Items 1001 and 1002 match no branch in changeFragment, so tapping them switches no
        // fragment. The listener still returns true, so they appear selected.
        navView.getMenu().add(Menu.NONE, 1001, 101, "Previous").setIcon(R.drawable.home_previous)
        navView.getMenu().add(Menu.NONE, 1002, 102, "Next").setIcon(R.drawable.home_next)
        navView.getMenu().getItem(2).isChecked = true

        // A recreated activity (e.g. after a rotation) gets the three fragments back from the
        // fragment manager, shown or hidden as they were, so they are taken over, not added again.
        if (savedInstanceState != null) {
            homeFragment = supportFragmentManager.findFragmentByTag(homeFragment.javaClass.simpleName) as HomeFragment
            downloadFragment = supportFragmentManager.findFragmentByTag(downloadFragment.javaClass.simpleName) as DownloadFragment
            settingFragment = supportFragmentManager.findFragmentByTag(settingFragment.javaClass.simpleName) as SettingFragment
            activeFragment = listOf(homeFragment, downloadFragment, settingFragment).first { !it.isHidden }
        }
        homeFragment.setBottomMenuListener()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, homeFragment, homeFragment.javaClass.simpleName).commit()

            // The download and settings fragments are hidden as they are added, so only home is
            // visible until a tab switch.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, downloadFragment, downloadFragment.javaClass.simpleName)
                .hide(downloadFragment).commit()

            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, settingFragment, settingFragment.javaClass.simpleName)
                .hide(settingFragment).commit()
        }

        // dataString is non-null only when the launch intent carries a data URI. The URI is handed
        // to HomeFragment through its companion.
        if (intent.dataString != null) {
            HomeFragment.externalLink = intent.dataString
        }
        // The extra holds a navigation menu item id, such as R.id.navigation_download, not a
        // position. A recreated activity keeps the tab it showed, and the bar restores its own
        // selection.
        if (savedInstanceState == null && intent.hasExtra("initial_main_fragment")) {
            showInitialFragment()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().hide(activeFragment).show(homeFragment)
                .commit()
            activeFragment = homeFragment
        }
        navView.setOnNavigationItemSelectedListener(navigationItemSelect)
        navView.setOnNavigationItemReselectedListener(object :BottomNavigationView.OnNavigationItemReselectedListener {
            override fun onNavigationItemReselected(item: MenuItem) {

                onMenuReselectListener.menuReselect(item)

            }
        })
    }

    override fun onBackPressed() {
        // On any tab other than home, back returns to home instead of closing the activity.
        if (navView.selectedItemId != R.id.navigation_home) {
            supportFragmentManager.beginTransaction().hide(activeFragment).show(homeFragment)
                .commit()
            activeFragment = homeFragment
            onMenuReselectListener.isHomeFragmentVisible(true)
        } else {
            onBackPressListener.onBackPress()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If no fragment has registered yet, the result goes only to the superclass and is
        // otherwise dropped.
        if (this::onRequestPermissionsResultCustom.isInitialized) {
            onRequestPermissionsResultCustom.onResult(requestCode, permissions, grantResults)
        }
    }

    private fun showInitialFragment() {
        // Without the extra this falls back to home. An id matching none of the three branches
        // leaves every fragment as it is.
        val targetItemId =
            intent.getIntExtra("initial_main_fragment", R.id.navigation_home)
        if (targetItemId == R.id.navigation_home) {
            supportFragmentManager.beginTransaction().hide(activeFragment).show(homeFragment)
                .commit()
            activeFragment = homeFragment

        } else if (targetItemId == R.id.navigation_download) {
            supportFragmentManager.beginTransaction().hide(activeFragment).show(downloadFragment)
                .commit()
            downloadFragment.initialPage =
                intent.getIntExtra(
                    "intial_child_fragment_index",
                    0
                )
            activeFragment.userVisibleHint = true
            PumpHelper.getInstance(this).removeBadgeDownloadCompleteBadge()
            activeFragment = downloadFragment
            // Previous/Next belong to Home only.
            navView.menu.findItem(1001).isVisible = false
            navView.menu.findItem(1002).isVisible = false
            // The selection listener is attached only after this method returns, so this call
            // changes the highlighted tab without running changeFragment a second time.
            navView.setSelectedItemId(R.id.navigation_download)

        } else if (targetItemId == R.id.navigation_setting) {
            supportFragmentManager.beginTransaction().hide(activeFragment).show(settingFragment)
                .commit()
            activeFragment = settingFragment
            navView.menu.findItem(1001).isVisible = false
            navView.menu.findItem(1002).isVisible = false
            navView.setSelectedItemId(R.id.navigation_setting)
        }
    }

    private val navigationItemSelect: BottomNavigationView.OnNavigationItemSelectedListener =
    BottomNavigationView.OnNavigationItemSelectedListener { item ->
        changeFragment(item.itemId)
        // Returning true makes the tapped item the selected one in the bar.
        true
    }

    /**
     * Public, so other code can switch tabs directly. Each branch also tells
     * onMenuReselectListener whether home is now showing.
     */
    fun changeFragment(itemId: Int) {
        when (itemId) {
            R.id.navigation_home -> {
                supportFragmentManager.beginTransaction().hide(activeFragment).show(homeFragment)
                    .commit()
                activeFragment = homeFragment
                onMenuReselectListener.isHomeFragmentVisible(true)
            }
            R.id.navigation_download -> {
                supportFragmentManager.beginTransaction().hide(activeFragment).show(downloadFragment)
                    .commit()
                activeFragment = downloadFragment
                activeFragment.userVisibleHint = true
                // Opening downloads clears the completed-download badge through PumpHelper.
                PumpHelper.getInstance(this).removeBadgeDownloadCompleteBadge()
                onMenuReselectListener.isHomeFragmentVisible(false)
            }
            R.id.navigation_setting -> {
                supportFragmentManager.beginTransaction().hide(activeFragment).show(settingFragment)
                    .commit()
                activeFragment = settingFragment
                onMenuReselectListener.isHomeFragmentVisible(false)
            }
        }
    }



    companion object {
        /**
         * Static handle to the bar. It is set in each onCreate, so it points at the newest
         * MainActivity's view and throws if read before any onCreate has run.
         */
        lateinit var navView: BottomNavigationView
    }
}
