/*
 * Robolectric tests of VideoActivity playing small MP4 files that writeVideo builds byte by byte
 * in a temporary folder. Each test either sets the activity's static videoList and
 * currentVideoIndex or passes a VIEW intent with a file URI. launch then grants storage
 * permission, sets brightness to 128 and music volume to 5, and builds the activity. ExoPlayer
 * works on its own threads, so waitFor alternates idling the main looper with real sleeps until a
 * condition holds. Clicks and touches go straight to the views, and results are read from view
 * text, drawable resource ids, the player's position and the AudioManager volume.
 */
package com.belverio.downloader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.belverio.downloader.model.Video
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * Each test gets a fresh folder for the MP4s that video() and the VIEW test write.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Test
    fun playsListWithControlsAndGestures() {
        VideoActivity.videoList = listOf(video("first"), video("second"))
        VideoActivity.currentVideoIndex = 0
        val a = start(Intent(app, VideoActivity::class.java))
        val player = a.find<PlayerView>(R.id.videoView).player!!
        assertEquals("first", a.text(R.id.lblVideoTitle))
        // writeVideo's files last 60 000 ms, which shows as 01:00. Waiting for that text means the
        // duration has been read from the file.
        waitFor { a.text(R.id.lblTotalTime) == "01:00" }

        // Next and previous wrap around. Next from the second of two videos returns to the first,
        // and previous from the first goes to the second.
        a.click(R.id.relNext); assertEquals("second", a.text(R.id.lblVideoTitle))
        a.click(R.id.relNext); assertEquals("first", a.text(R.id.lblVideoTitle))
        a.click(R.id.relPrevious); assertEquals("second", a.text(R.id.lblVideoTitle))
        waitFor { player.playbackState == Player.STATE_READY }

        // The first click pauses: the icon turns to the play image and the ad container shows. The
        // second click resumes, and the third pauses again, so the position stays put for the
        // exact checks below.
        a.click(R.id.relPlay)
        assertEquals(R.drawable.video_play, a.icon(R.id.imgPlay))
        assertEquals(View.VISIBLE, a.find<View>(R.id.relNativeContainer).visibility)
        a.click(R.id.relPlay)
        assertEquals(R.drawable.video_pause, a.icon(R.id.imgPlay))
        a.click(R.id.relPlay)

        val seekBar = a.find<SeekBar>(R.id.seekbarProgress)
        // Pressing and lifting at half the bar's width seeks to about the middle of the 60 s clip,
        // hence the 25 000 to 35 000 ms window.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.width / 2f, 5f)
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.width / 2f, 5f)
        val mid = player.currentPosition
        assertTrue("$mid", mid in 25000..35000)
        // The ten-second buttons move by exactly 10 000 ms, so forward then back lands on mid
        // again.
        a.click(R.id.relForwardTenSec); assertEquals(mid + 10000, player.currentPosition)
        a.click(R.id.relBackTenSec); assertEquals(mid, player.currentPosition)

        // Muting drops the music stream to 0, and unmuting must bring back the 5 that launch set.
        a.click(R.id.relToggleMute)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.video_mute, a.icon(R.id.imgToggleMute))
        a.click(R.id.relToggleMute)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.video_unmute, a.icon(R.id.imgToggleMute))

        // horizontal drag seeks forward; vertical drag up on the right half raises the volume
        val layer = a.find<View>(R.id.viewVolumeBrightnessSeek)
        // A purely horizontal drag from x 20, half the layer's width to the right, must seek more
        // than a second past mid.
        drag(layer, 20f, 200f, layer.width / 2f, 0f)
        assertTrue("${player.currentPosition}", player.currentPosition > mid + 1000)
        // Starting at three quarters of the width and height, which is in the right half, a drag
        // up by half the height must lift the volume above 5.
        drag(layer, layer.width * 0.75f, layer.height * 0.75f, 0f, -layer.height / 2f)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5)

        // While locked, a tap on the gesture layer leaves the controls hidden. After relLocked is
        // clicked, the same tap shows them again.
        a.click(R.id.relLock)
        val controls = a.find<View>(R.id.linearControls)
        assertEquals(View.GONE, controls.visibility)
        tap(layer); assertEquals(View.GONE, controls.visibility)
        a.click(R.id.relLocked)
        tap(layer); assertEquals(View.VISIBLE, controls.visibility)
    }

    @Test
    fun viewIntentWithFileUriPlaysThatFile() {
        // A file URI replaces the static list, and the title shown is the file's name.
        val file = tmp.newFile("clip.mp4").also(::writeVideo)
        val a = start(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, VideoActivity::class.java))
        assertEquals("clip.mp4", a.text(R.id.lblVideoTitle))
        waitFor { a.text(R.id.lblTotalTime) == "01:00" }
    }

    @Test
    fun leavingAndReturningPlaysOnFromTheSamePlace() {
        VideoActivity.videoList = listOf(video("first"))
        VideoActivity.currentVideoIndex = 0
        val c = launch(Intent(app, VideoActivity::class.java))
        val a = c.get()
        waitFor { a.find<PlayerView>(R.id.videoView).player!!.playbackState == Player.STATE_READY }
        a.click(R.id.relForwardTenSec)
        // These calls take the activity through leaving and coming back. Afterwards the player
        // must be ready and playing again, at or past the 10 s that the forward button reached.
        c.pause().stop().restart().resume()
        // The player is looked up again after the lifecycle calls, so the checks apply to whatever
        // player the view holds on return.
        val player = a.find<PlayerView>(R.id.videoView).player!!
        waitFor { player.playbackState == Player.STATE_READY && player.playWhenReady }
        assertTrue("${player.currentPosition}", player.currentPosition >= 10000)
    }

    @Test
    fun refusedPermissionThenLeavingDoesNotCrash() {
        // This test builds the activity without launch, so storage permission is not granted. It
        // passes a denied result and then tears the activity down, and it fails only if one of
        // these calls throws.
        val c = Robolectric.buildActivity(VideoActivity::class.java).setup()
        c.get().onRequestPermissionsResult(101, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        c.pause().stop().destroy()
    }

    private fun start(intent: Intent): VideoActivity = launch(intent).get()

    private fun launch(intent: Intent): ActivityController<VideoActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // These give known starting points: the volume asserts expect 5 after unmuting and more
        // than 5 after the upward drag.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        return Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
    }

    /** Lets ExoPlayer's threads and the main looper run until [cond] holds. */
    private fun waitFor(cond: () -> Boolean) {
        // This runs up to 1500 rounds of 10 ms of looper time plus 5 ms of real sleep, about 7.5 s
        // of real waiting at least, before giving up.
        repeat(1500) {
            if (cond()) return
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // One last check after the final round, so a condition met during that round still passes.
        assertTrue("timed out", cond())
    }

    private fun <T : View> VideoActivity.find(id: Int): T = findViewById(id)
    private fun VideoActivity.text(id: Int) = find<TextView>(id).text.toString()
    /**
     * createdFromResId is the resource id the drawable was loaded from, which the tests compare
     * with R.drawable ids.
     */
    private fun VideoActivity.icon(id: Int) = shadowOf(find<ImageView>(id).drawable).createdFromResId
    /**
     * Idling after the click runs what the click posted before the test reads the views.
     */
    private fun VideoActivity.click(id: Int) { find<View>(id).performClick(); ShadowLooper.idleMainLooper() }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Each event takes the current uptime as both its down time and its event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun drag(v: View, x: Float, y: Float, dx: Float, dy: Float) {
        // A drag is three events: down, a single move to the end point, and up there.
        touch(v, MotionEvent.ACTION_DOWN, x, y)
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy)
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy)
    }

    private fun tap(v: View) {
        touch(v, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(v, MotionEvent.ACTION_UP, 50f, 50f)
        // Idles half a second so the activity's delayed reactions to the tap run before the
        // controls are checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    private fun video(name: String): Video {
        val f = tmp.newFile("$name.mp4").also(::writeVideo)
        // The name given here is what the first test reads back from the title view.
        return Video(name, f.absolutePath, "1 MB", null, null)
    }

    // A minimal 60 s MP4: one H.263 video track of two 30 s frames (Robolectric has no decoder for it,
    // so the player leaves the track off and plays on its clock).
    private fun writeVideo(file: File) {
        // ByteBuffer writes big-endian by default, so each value becomes 4 bytes, high byte first.
        fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()
        // An MP4 box is a 4-byte size that counts its own 8-byte header, then the 4-byte type,
        // then the parts joined. For example, box("d263", 7 bytes) comes to 15 bytes.
        fun box(type: String, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { acc, b -> acc + b }
            return ints(8 + body.size) + type.toByteArray() + body
        }
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val sampleEntry = box("s263", ByteArray(6), byteArrayOf(0, 1), ByteArray(16), byteArrayOf(0, 176.toByte(), 0, 144.toByte()),
            ByteArray(50), box("d263", ByteArray(7)))
        // At a timescale of 1000, stts gives 2 samples of 30 000 ticks, which is 60 000 ticks or
        // 60 s, matching the mvhd and mdhd durations. stsz makes both samples 4 bytes, which fills
        // the 8 bytes of mdat.
        fun moov(offset: Int) = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, 60000, 0x10000), ByteArray(12), matrix, ByteArray(24), ints(2)),
            box("trak",
                box("tkhd", ints(3, 0, 0, 1, 0, 60000), ByteArray(16), matrix, ints(176 shl 16, 144 shl 16)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 1000, 60000, 0)),
                    box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                    box("minf", box("stbl",
                        box("stsd", ints(0, 1), sampleEntry),
                        box("stts", ints(0, 1, 2, 30000)),
                        box("stsc", ints(0, 1, 1, 2, 1)),
                        box("stsz", ints(0, 4, 2)),
                        box("stco", ints(0, 1, offset)))))))
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0), "isom".toByteArray())
        // stco must point at the sample bytes in mdat: past ftyp (8 + 12 = 20 bytes), past moov,
        // and past mdat's 8-byte header. The offset value does not change moov's size, so moov(0)
        // measures it.
        file.writeBytes(ftyp + moov(ftyp.size + moov(0).size + 8) + box("mdat", ByteArray(8)))
    }
}
