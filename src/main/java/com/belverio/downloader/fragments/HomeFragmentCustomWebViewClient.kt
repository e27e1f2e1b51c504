/*
 * Watches each resource a HomeFragment's WebView loads. It passes the page URL and the resource
 * URL to the fragment's video parsers, and shows a one-time restriction dialog on YouTube pages.
 * It also sets a fixed mobile user agent when the resource URL matches one of three sites. When
 * the fragment's setting turns on ad blocking, shouldInterceptRequest answers ad URLs with an
 * empty response.
 */
package com.belverio.downloader.fragments

import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.belverio.downloader.dialogs.YoutubeRestrictionDialog
import com.belverio.downloader.helpers.AdBlockerHelper

open class HomeFragmentCustomWebViewClient(private val homeFragment: HomeFragment) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {

    }

    override fun onLoadResource(view: WebView?, url: String?) {
        // Both URLs are force-unwrapped, so a null webView, page URL or resource URL throws here.
        homeFragment.parseVideoFromWebViewUrl(homeFragment.webView!!.url!!)
        homeFragment.parseVideoFromInsideLink(url!!)

        // False when the view or its URL is null.
        val showDialogOnYoutube = view?.url?.contains(".youtube.com") ?: false

        if (showDialogOnYoutube) {
            // The flag is set before the dialog is shown, so later resources on YouTube pages skip
            // it while the flag stays true.
            if (!homeFragment.isOneTimeYoutubeBlockDialogShown) {
                homeFragment.isOneTimeYoutubeBlockDialogShown = true
                YoutubeRestrictionDialog().apply {
                    onOtherSiteSelect = object : YoutubeRestrictionDialog.OnOtherSiteSelect {
                        override fun onSiteSelect() {
                            // Choosing another site sends the WebView to the home page.
                            homeFragment.setHomePage()
                        }

                    }
                    this.show(
                        homeFragment.childFragmentManager,
                        this.javaClass.simpleName
                    )
                }
            }
        } else {
            // Matching is by substring of the resource URL, not of the page URL.
            if(url.contains("techcrunch.com") || url.contains("instagram.com") || url.contains("www.viddsee.com")) {
                homeFragment.webView!!.settings.run {
                    // Compares first, so the user agent is only written when it differs.
                    if (userAgentString !=
                        "Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"
                    ) {
                        userAgentString = "Mozilla/5.0 (Linux; Android 4.4; sdk Build/KRT16L) " +
                                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                "Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36"

                    }
                }
            }
        }

    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // Non-ad URLs, and every URL while ad blocking is off, get the default handling.
        return if (homeFragment.setting?.isBlockAds == true) {
            val ad: Boolean
            // Each URL's ad verdict is cached in adUrls, so isAd runs once per distinct URL.
            if (!homeFragment.adUrls.containsKey(url)) {
                ad = AdBlockerHelper.getInstance(homeFragment.requireContext()).isAd(url!!)
                homeFragment.adUrls[url] = ad
            } else {
                ad = homeFragment.adUrls[url]!!
            }
            // An ad URL gets the helper's empty response in place of the real resource.
            if (ad) AdBlockerHelper.getInstance(homeFragment.requireContext()).createEmptyWebResourceResponse() else super.shouldInterceptRequest(view, url)
        } else {
            super.shouldInterceptRequest(view, url)
        }
    }
}
