/*
 * Exposes one HomeFragment's webView as a mutable property reference; get and set go through the
 * receiver given at construction.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Bound property reference to [HomeFragment.webView] used by showWebViewAccordTab. */
class ShowWebViewAccordTabWebViewReference(fragment: HomeFragment) : MutablePropertyReference0Impl(
    fragment,
    HomeFragment::class.java,
    "webView",
    "getWebView()Landroid/webkit/WebView;",
    0
){
    /**
     * Only a WebView passes the cast; null or another type throws.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView=value as WebView
    }

    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }
}
