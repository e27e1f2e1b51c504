/*
 * Binds a mutable property reference to the webView property of one HomeFragment; get returns it
 * and set replaces it.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

private class WebViewPropertyRefTwo(fragment: HomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }

    /**
     * The cast accepts null or a WebView, and any other value throws ClassCastException before the
     * property changes.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).webView = value as (WebView?)
    }

    override val name: String
        get() = "webView"
    override fun getOwner(): KDeclarationContainer
        = HomeFragment::class
    override fun getSignature(): String
        = "getWebView()Landroid/webkit/WebView;"
}
