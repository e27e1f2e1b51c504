/*
 * Routes navigation through an occasional interstitial ad. showAd stores the destination in the
 * shared instance, either an intent or a MainActivity plus item id. It then either navigates at
 * once or shows a loading dialog while an ad loads. The ad listener navigates when the ad fails to
 * load or is closed. The stored fields are read when a callback fires, so a later showAd call
 * replaces the destination.
 */
package com.belverio.downloader.helpers

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.dialogs.LoadingDialog

class AdHelper private constructor() {

    private lateinit var context: Context

    /**
     * Starting at 4, calls one to three navigate directly, and call four resets the count and
     * loads an ad.
     */
    private var adCount = 4
    private var intent: Intent? = null
    private var activity: MainActivity? = null
    private var itemId: Int? = null

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }

    fun showAd(context: Context, intent: Intent?, activity: MainActivity?, itemId: Int?) {
        this.context = context
        this.intent = intent
        this.activity = activity
        this.itemId = itemId
        // An interstitial is shown only on every fourth call.
        adCount--
        if (adCount == 0) {
            adCount = 4
            showLoader()
            showGoogleInterstitialAd()
        } else {
            gotoNextScreen()
        }
    }

    private fun showGoogleInterstitialAd() {
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = context.getString(R.string.google_interstital_ad_id)
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                hideLoader()
                gotoNextScreen()
            }

            // The loader was already hidden in onAdLoaded, so closing the ad only navigates.
            override fun onAdClosed() {
                gotoNextScreen()
            }

            override fun onAdLoaded() {
                hideLoader()
                interstitialAd.show()
            }
        }
    }

    private fun showLoader() {
        // context must be an AppCompatActivity here, otherwise the cast throws.
        loadingDialog.show(
            (context as AppCompatActivity).supportFragmentManager,
            loadingDialog.javaClass.simpleName
        )
    }

    private fun hideLoader() {
        loadingDialog.dismissAllowingStateLoss()
    }

    private fun gotoNextScreen() {
        // An intent takes precedence over the activity, and with neither set nothing happens. When
        // only the activity is set, itemId must be non-null or !! throws.
        if (intent != null) {
            context.startActivity(intent)
        } else {
            activity?.let {
                val item = itemId!!
                it.changeFragment(item)
                // Keeps MainActivity.navView's selected item in step with the fragment just shown.
                MainActivity.navView.selectedItemId = item
            }

        }
    }

    companion object {
        @Volatile
        private var instance: AdHelper? = null

        fun getInstance(): AdHelper {
            return instance ?: synchronized(this) {
                instance ?: AdHelper().also { instance = it }
            }
        }
    }
}
