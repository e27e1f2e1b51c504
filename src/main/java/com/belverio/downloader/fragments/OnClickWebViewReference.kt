/*
 * Acts as a Kotlin mutable property reference bound to one HomeFragment, with get and set reading
 * and writing its webView directly.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** Bound property reference to [HomeFragment.webView] used by onClick. */
class OnClickWebViewReference(fragment: HomeFragment) : MutablePropertyReference0Impl(
    fragment,
    HomeFragment::class.java,
    "webView",
    "getWebView()Landroid/webkit/WebView;",
    0
){
    /**
     * Only a WebView passes the cast; null or any other value throws.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView=value as WebView
    }

    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }
}
