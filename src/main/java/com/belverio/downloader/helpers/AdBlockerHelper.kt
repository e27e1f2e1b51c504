/*
 * Decides whether a URL's host is on an ad list and supplies an empty response to serve in its
 * place. One shared instance loads the host list from an asset file on a background thread when
 * initialize runs. Until that read finishes, isAd checks against a partial or empty list.
 */
package com.belverio.downloader.helpers

import android.content.Context
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AdBlockerHelper private constructor(private val context: Context) {
    private val AD_HOSTS_FILE = "ad_host.txt"

    private val AD_HOSTS = mutableListOf<String>()

    fun initialize() {
        // Lines are appended as they are read, so calling initialize twice puts every host in the
        // list twice.
        Thread {
            context.assets.open(AD_HOSTS_FILE).bufferedReader().useLines { lines ->
                AD_HOSTS.addAll(lines)
            }
        }.start()
    }

    fun isAd(url: String): Boolean {
        // A URL that okhttp cannot parse gives a null host and counts as not an ad.
        return isAdHost(url.toHttpUrlOrNull()?.host)
    }

    // Matches the host itself or any of its parent domains against the list.
    private fun isAdHost(host: String?): Boolean {
        if (host == null) {
            return false
        } else {
            // For ads.example.com this tries ads.example.com, then example.com, then stops at com.
            // A name with no dot is never matched, even if it is listed.
            val index = host.indexOf(".")
            return if (index >= 0) {
                if (AD_HOSTS.contains(host)) {
                    true
                } else if (index + 1 < host.length) {
                    isAdHost(host.substring(index + 1))
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    fun createEmptyWebResourceResponse(): WebResourceResponse {
        // The empty text body returned in place of a blocked request.
        return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
    }

    companion object {
        @Volatile
        private var instance: AdBlockerHelper? = null

        fun getInstance(context: Context): AdBlockerHelper {
            return instance ?: synchronized(this) {
                instance ?: AdBlockerHelper(context).also {
                    instance = it
                }
            }
        }
    }
}
