/*
 * Wraps a HomeFragment's webView as a bound mutable property reference, so callers can read or
 * replace the fragment's current WebView.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0Impl

class OnBackPressWebViewReference(fragment: HomeFragment): MutablePropertyReference0Impl(fragment, HomeFragment::class.java, "webView", "getWebView()Landroid/webkit/WebView;", 0) {
    override fun get() = (receiver as HomeFragment).webView

    /**
     * Null fails the cast to WebView.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView = value as WebView
    }
}
