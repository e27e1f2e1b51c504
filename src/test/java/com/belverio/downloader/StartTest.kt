/*
 * Robolectric tests of the app's first screens: the welcome screen's three buttons and the intro
 * pager. Each test builds an activity through its full setup and acts on its views. It then reads
 * the intents the activity started from the activity's shadow, oldest first. swipeLeft feeds the
 * ViewPager a synthetic finger drag, so page changes go through the pager's own touch handling.
 */
package com.belverio.downloader

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun welcomeButtonsOpenIntroMainAndStore() {
        val a = Robolectric.buildActivity(HowToUseDownloadActivity::class.java).setup().get()
        // nextStartedActivity takes intents off this shadow's queue one at a time, so each
        // assertion below checks the intent from the click just before it.
        val started = shadowOf(a)
        a.findViewById<Button>(R.id.btnHowToUse).performClick()
        assertEquals(IntroActivity::class.java.name, started.nextStartedActivity.component!!.className)
        a.findViewById<Button>(R.id.btnStartDownload).performClick()
        assertEquals(MainActivity::class.java.name, started.nextStartedActivity.component!!.className)
        a.findViewById<Button>(R.id.btnRateUs).performClick()
        val store = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.belverio.downloader"), store.data)
    }

    @Test
    fun swipingIntroToLastPageShowsStartWhichOpensMainAsNewTask() {
        val a = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = a.findViewById<ViewPager>(R.id.viewPagerIntro)
        val start = a.findViewById<Button>(R.id.btnStartDownload)
        // Pages 0 to 2 keep the start button gone. Each swipe must move exactly one page, so after
        // the third swipe the pager is on page 3, where the button shows.
        for (page in 1..3) {
            assertEquals(View.GONE, start.visibility)
            swipeLeft(pager)
            assertEquals(page, pager.currentItem)
        }
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The flags are compared with equals, so any extra flag on the intent also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertTrue(a.isFinishing)
    }

    private fun swipeLeft(pager: ViewPager) {
        val t = SystemClock.uptimeMillis()
        val w = pager.width.toFloat()
        // The drag starts at 90% of the width. The five moves step 15% left every 10 ms (to 75,
        // 60, 45, 30 and 15%), and the lift at 60 ms ends at 15%, a drag of 75% of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100f, 0))
        for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.15f * i), 100f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.15f, 100f, 0))
        // Advances the main looper a second so that tasks the pager posted during the drag run
        // before computeScroll.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        pager.computeScroll() // the settling step a drawn frame runs; Robolectric draws none
    }
}
