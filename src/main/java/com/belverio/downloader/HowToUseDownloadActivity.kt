/*
 * Full-screen start screen with three buttons: one opens the intro, one opens MainActivity, and
 * one opens the app's store listing. It loads an interstitial ad when created and shows it only
 * when the start button is pressed after loading has finished. The activity finishes in onStop, so
 * it does not stay behind the screens it opens.
 */
package com.belverio.downloader

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

class HowToUseDownloadActivity : AppCompatActivity() {
    private lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use_download)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        mInterstitialAd = InterstitialAd(this);
        mInterstitialAd.adUnitId = getString(R.string.google_interstital_ad_id);
        mInterstitialAd.loadAd(AdRequest.Builder().build());
        // The listener is set after loadAd, and every callback is empty, so ad events change
        // nothing here.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {}
            override fun onAdOpened() {}
            override fun onAdLeftApplication() {}
            override fun onAdClosed() {}
            override fun onAdClicked() {}
        }

        val btnHowToUse = findViewById<Button>(R.id.btnHowToUse)
        btnHowToUse.setOnClickListener {
            // The button is disabled before the launch, so repeated taps cannot start the intro
            // twice.
            btnHowToUse.isEnabled = false
            startActivity(Intent(this, IntroActivity::class.java))
        }
        val btnStartDownload = findViewById<Button>(R.id.btnStartDownload);
        btnStartDownload.setOnClickListener {
            btnStartDownload.isEnabled = false
            startActivity(Intent(this, MainActivity::class.java))
            // If the ad has not loaded yet, the tap still opens MainActivity and only writes a
            // debug log.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        val btnRateUs = findViewById<Button>(R.id.btnRateUs);
        btnRateUs.setOnClickListener {
            // ACTION_VIEW on the listing URI lets whichever app handles it open the page.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.belverio.downloader")
            startActivity(intent)
        }
    }

    override fun onStop() {
        super.onStop()
        // Finishing on every stop means leaving for the intro, MainActivity or the store ends this
        // screen, so back from them will not return here.
        finish()
    }
}
