/*
 * Exposes a HomeFragment's webView as a bound mutable property reference that reads and writes the
 * fragment's current value.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0Impl

class OnKeyWebViewReference(fragment: HomeFragment): MutablePropertyReference0Impl(fragment, HomeFragment::class.java, "webView", "getWebView()Landroid/webkit/WebView;", 0) {
    override fun get() = (receiver as HomeFragment).webView

    /**
     * Null fails the cast to WebView.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView =value as WebView
    }
}
