/*
 * Shows a full-screen intro pager and, when the user taps the start button, opens MainActivity as
 * a fresh task and shows an interstitial ad if one has finished loading. The ad starts loading in
 * onCreate, so it loads while the user pages through the intro. Its listener callbacks are all
 * empty. A page-change listener shows or hides the start button, which is the only way forward
 * this class offers.
 */
package com.belverio.downloader

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.belverio.downloader.adapters.IntroAdapter
import com.belverio.downloader.adapters.IntroPageTransformer
import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : AppCompatActivity() {

    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        mInterstitialAd = InterstitialAd(this)

        mInterstitialAd.adUnitId = getString(R.string.google_interstital_ad_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdLeftApplication() {}
            override fun onAdOpened() {}
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {}
        }

        viewPagerIntro.adapter = IntroAdapter(supportFragmentManager)
        viewPagerIntro.setPageTransformer(false, IntroPageTransformer())
        viewPagerIntro.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // position is the page at the left edge during a drag. Dragging from page 3 back
            // toward page 2 drops it to 2 at once and hides the button. Dragging from page 2
            // toward page 3 keeps it at 2 until the pager settles on 3.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The start button only shows on the last intro page
                if (position == 3) {
                    btnStartDownload.visibility = View.VISIBLE
                } else {
                    btnStartDownload.visibility = View.GONE
                }
            }

            override fun onPageSelected(position: Int) {
            }

        })

        btnStartDownload.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the current task before MainActivity starts, so
            // pressing back there cannot return to the intro.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

            // The ad shows only if loading finished before the tap; otherwise the app moves on to
            // MainActivity without it.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
            finish()
        }
    }
}
