/*
 * Wraps one HomeFragment's webView as a mutable property reference, so reading or assigning
 * through it changes that fragment's property.
 */
package com.belverio.downloader.fragments

import android.webkit.WebView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

private class WebViewPropertyRefThree(fragment: HomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as HomeFragment).webView
    }

    override fun set(value: Any?) {
        (receiver as HomeFragment).webView = value as (WebView?)
    }

    override val name: String
        get() = "webView"
    override fun getOwner(): KDeclarationContainer
        = HomeFragment::class
    /**
     * This is the JVM descriptor of the webView getter, which identifies the property to
     * reflection along with its name and owner.
     */
    override fun getSignature(): String
        = "getWebView()Landroid/webkit/WebView;"
}
