/*
 * Holds one HomeFragment as receiver and exposes its webView as a mutable property reference whose
 * get and set act on the field directly.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Bound property reference to [HomeFragment.webView] used by setHomePage. */
class SetHomePageWebViewReference(fragment: HomeFragment) : MutablePropertyReference0Impl(
    fragment,
    HomeFragment::class.java,
    "webView",
    "getWebView()Landroid/webkit/WebView;",
    0
){
    /**
     * Passing null or a non-WebView fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView=value as WebView
    }

    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }
}
