/*
 * Exposes the webView property of the HomeFragment passed to the constructor as a mutable property
 * reference; get and set act directly on that fragment.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

private class WebViewPropertyRefOne(fragment: HomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }

    /**
     * A null value is accepted, but any non-null value that is not a WebView fails the cast with
     * ClassCastException.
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
