/*
 * Plays a list of local video files with ExoPlayer on a full-screen screen, where tap, double tap,
 * drag and zoom gestures drive the controls, playback, seeking, volume, brightness and scaling.
 * Setup waits for the storage write permission: checkPermission or the permission callback runs
 * prepareVideoAndPlay, which builds the player, reads a file opened through the intent, wires
 * listeners, picks the entry from the shared companion list, measures the screen, reads the volume
 * and starts playback. A one-second runnable on the shared handler keeps the time labels and seek
 * bar in step with the player. The player is released in onStop and rebuilt at the saved position
 * in onRestart. Interstitial ads are offered on leaving, and native ads while paused.
 */
package com.belverio.downloader

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.belverio.downloader.helpers.FileHelper
import com.belverio.downloader.helpers.SharedPrefHelper
import com.belverio.downloader.interfaces.OnSwipeTouchListener
import com.belverio.downloader.model.Video
import com.belverio.downloader.views.NativeAdView

import kotlinx.android.synthetic.main.activity_video.*

import java.io.File
import kotlin.math.abs

/**
 * The suppression covers the deprecated Handler, InterstitialAd, display-size and system UI flag
 * calls used throughout the class.
 */
@Suppress("DEPRECATION")
class VideoActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Runs the progress runnable; removeProgressRunnable can cancel only posts made through this
     * instance, which is why progress is posted here and not on a new Handler.
     */
    val handler = Handler()
    /**
     * Flipped only by changeOrientation to choose the next requested orientation; starts as
     * portrait.
     */
    private var isPortrait: Boolean = true

    private lateinit var audioManager: AudioManager
    /**
     * Music stream level read in setMaxVolume and restored by toggleMute on unmute; the starting 5
     * is replaced when setup runs.
     */
    private var initalVolume: Int = 5

    /**
     * Pixel size from setScreenSize, read again on configuration change; the swipe handler scales
     * drag distances by these and splits the screen at half the width.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Kept in the companion so the list and index outlive any one instance; videoList must be
     * assigned before prepareVideoAndPlay reads it, or the lateinit access throws.
     */
    companion object {
        lateinit var videoList: List<Video>
        var currentVideoIndex: Int = 0
    }

    /**
     * Entry being played, kept equal to videoList[currentVideoIndex] by setCurrentVideo,
     * setNextVideo and setPreviousVideo.
     */
    private lateinit var currentVideo: Video

    /**
     * Seeded from the real stream level in setMaxVolume, then flipped by toggleMute.
     */
    private var isMuted = false
    /**
     * While true, taps do not toggle controls and back does not close the screen; only the two
     * lock buttons flip it.
     */
    private var isLocked = false

    /**
     * Loaded once in onCreate; each exit path checks isLoaded before calling show.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Created in initlizePlayerView and released in onStop; its lateinit state tells whether setup
     * ever ran.
     */
    private lateinit var simpleExoPlayer: SimpleExoPlayer
    /**
     * Position in milliseconds saved in onStop and sought to in onRestart after the player is
     * rebuilt.
     */
    private var resumePosition: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        // The interstitial is requested up front so it may be ready when the user leaves; every
        // listener callback is empty.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.google_interstital_ad_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {}

            override fun onAdFailedToLoad(adError: LoadAdError) {}

            override fun onAdOpened() {}

            override fun onAdClicked() {}

            override fun onAdLeftApplication() {}

            override fun onAdClosed() {}
        }

        // Playback setup is deferred until the write permission is confirmed, either at once here
        // or later in onRequestPermissionsResult.
        checkPermission()
    }

    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request code 101 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                101
            )
        } else {
            prepareVideoAndPlay()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only a grant of the one requested permission starts playback; on refusal nothing is
        // built, which onStop and onRestart detect through the lateinit check.
        if (requestCode == 101 && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareVideoAndPlay()
        }
    }

    /**
     * Order matters: the player must exist before setListener attaches to it, the intent must be
     * read before setCurrentVideo indexes the list, and currentVideo must be set before
     * playCurrentVideo builds the source. Also rerun from onRestart to rebuild a released player.
     */
    private fun prepareVideoAndPlay() {
        initlizePlayerView()
        getDataFromIntent()
        setListener()
        setCurrentVideo()
        setScreenSize()
        setMaxVolume()
        playCurrentVideo()
    }

    private fun getDataFromIntent() {
        if (intent.data != null) {
            val uri = intent.data
            // FileHelper resolves the uri to a File; when it gives null, the companion list is
            // left as it was.
            val file = FileHelper(this, uri!!).getFile()
            if (file != null) {
                val videoPath = file.absolutePath
                // Bytes become megabytes by dividing by 1024 twice: 5,242,880 bytes gives 5.00 MB
                // after formatting.
                val videoSize = file.length().toDouble() / 1024 / 1024
                val video = Video(
                    file.name,
                    videoPath,
                    String.format("%.2f MB", videoSize),
                    null,
                    null
                )
                // Replaces the companion list so the opened file plays alone, which makes the
                // end-of-playback handler finish the activity.
                videoList = mutableListOf(video)
                currentVideoIndex = 0
            }
        }
    }

    private fun initlizePlayerView() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this))
            .setTrackSelector(DefaultTrackSelector(this)).setLoadControl(DefaultLoadControl()).build()
        videoView.player = simpleExoPlayer
        // Playback begins as soon as the first source is prepared, with no separate play call.
        simpleExoPlayer.playWhenReady = true
    }

    private fun setListener() {
        imgBack.setOnClickListener(this)
        imgShare.setOnClickListener(this)
        relLock.setOnClickListener(this)
        relPrevious.setOnClickListener(this)
        relPlay.setOnClickListener(this)
        relNext.setOnClickListener(this)
        relRotation.setOnClickListener(this)
        relLocked.setOnClickListener(this)
        relToggleMute.setOnClickListener(this)
        relBackTenSec.setOnClickListener(this)
        relForwardTenSec.setOnClickListener(this)
        simpleExoPlayer.addListener(playerEventListener)
        seekbarProgress.setOnSeekBarChangeListener(seekBarChangeListener)
        viewVolumeBrightnessSeek.setOnTouchListener(clickFrameSwipeListener)
        // Seek bar progress is in thousandths of the video duration
        seekbarProgress.max = 1000
    }

    /**
     * Buttons are matched by identity against the synthetic view properties.
     */
    override fun onClick(view: View?) {
        when(view) {
            imgBack -> {
                // The activity finishes right after this check, whether or not an ad was ready to
                // show.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                }
                finish()
            }
            imgShare -> shareVideo()
            relLock -> toggleLock()
            relPrevious -> setPreviousVideo()
            relPlay -> togglePlay()
            relNext -> setNextVideo()
            relRotation -> changeOrientation()
            relLocked -> toggleLock()
            relToggleMute -> toggleMute()
            relBackTenSec -> backVideoWithTenSec()
            relForwardTenSec -> forwardVideoWithTenSec()
        }
    }

    /**
     * Throws if currentVideoIndex is outside the bounds of videoList.
     */
    private fun setCurrentVideo() {
        currentVideo = videoList[currentVideoIndex]
    }

    override fun onBackPressed() {
        // When locked, back leaves the screen open, but a loaded interstitial is still shown.
        if (!isLocked) {
            super.onBackPressed()
        }
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
    }

    private fun setScreenSize() {
        // Reads the display size for the current orientation; the values feed the swipe scaling.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
        screenHeight = size.y
    }

    private fun setMaxVolume() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // A music level of zero at start counts as muted, so the mute icon matches the real state.
        if (initalVolume == 0) {
            isMuted = true
            imgToggleMute.setImageResource(R.drawable.video_mute)
        } else {
            isMuted = false
            imgToggleMute.setImageResource(R.drawable.video_unmute)
        }
        lblVolumeText.text = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toString()
        progressVolume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The system setting is shown as 100 when it is 100 or more, since the label and bar use a
        // 0 to 100 scale.
        lblBrightnessTitle.text = if (getBrightness() >= 100) "100" else getBrightness().toString()
        progressBrightness.max = 100
    }

    private fun playCurrentVideo() {
        // When the stored flag is true, the first-video hint is shown once: the flag is cleared at
        // once and the image hides after three seconds.
        if (SharedPrefHelper().getBoolean("is_first_video_playing")) {
            SharedPrefHelper().putBoolean("is_first_video_playing", false)
            imgIsFirstVideo.visibility = View.VISIBLE
            Handler().postDelayed({
                imgIsFirstVideo.visibility = View.GONE
            }, 3000)
        }
        lblVideoTitle.text = currentVideo.videoTitle
        // Stopping first drops the previous source so a next or previous video replaces it.
        simpleExoPlayer.stop()
        simpleExoPlayer.prepare(getMediaSource())
        hideControlWithDelay()
        // Starts the progress loop one second later; removeProgressRunnable cancels every pending
        // post of it.
        handler.postDelayed(progress, 1000)
    }

    /**
     * Builds a progressive source for a local file path; videoPath must be non-null or the !!
     * throws.
     */
    private fun getMediaSource(): ProgressiveMediaSource {
        val userAgent = Util.getUserAgent(this, "ExoPlayerInfo")
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
        val videoUri = Uri.fromFile(File(currentVideo.videoPath!!))
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUri))
    }

    /**
     * Each pause adds a fresh NativeAdView; hideNativeAd clears every child when playback resumes.
     */
    private fun showNativeAd() {
        relNativeContainer.visibility = View.VISIBLE
        val nativeAdView = NativeAdView(this)
        relNativeContainer.addView(nativeAdView)
    }

    private fun hideNativeAd() {
        relNativeContainer.removeAllViews()
        relNativeContainer.visibility = View.GONE
    }

    /**
     * Each call posts a separate runnable on a new Handler, so removeProgressRunnable never
     * cancels these hides.
     */
    private fun hideBrightnessAndVolume() {
        Handler().postDelayed({
            linearBrightness.visibility = View.GONE
            linearVolume.visibility = View.GONE
            lblSeekPosition.visibility = View.GONE
        }, 2000)
    }

    /**
     * Four seconds after playback starts or mute is toggled, hides the header, controls and mute
     * button and enters immersive full screen, the same state toggleControls and toggleLock
     * produce.
     */
    private fun hideControlWithDelay() {
        Handler().postDelayed({
            relVideoheader.visibility = View.GONE
            linearControls.visibility = View.GONE
            relToggleMute.visibility = View.GONE
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }, 4000)
    }

    private fun removeProgressRunnable() {
        handler.removeCallbacks(progress)
    }

    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progressValue: Int, fromUser: Boolean) {
            // fromUser skips the updates the progress runnable makes, so only drags seek.
            if (fromUser) {
                // Maps thousandths to milliseconds: in a 90,000 ms video, progress 500 seeks to
                // 90,000 * 500 / 1000 = 45,000 ms.
                simpleExoPlayer.seekTo(simpleExoPlayer.duration * seekbarProgress.progress / 1000L)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    /**
     * Only state changes are handled; every other callback is empty.
     */
    private val playerEventListener = object : Player.EventListener {

        override fun onLoadingChanged(isLoading: Boolean) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        override fun onPositionDiscontinuity(reason: Int) {}

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

        override fun onSeekProcessed() {}

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Duration is known once the player is ready, so the total-time label is filled here.
            if (playbackState == Player.STATE_READY) {
                lblTotalTime.text = getReadableFormat(simpleExoPlayer.duration)
            }
            if (playbackState == Player.STATE_ENDED) {
                // A single video closes the activity at its end; otherwise the progress loop is
                // cancelled and the next entry plays, wrapping to the first after the last.
                if (videoList.size == 1) {
                    finish()
                } else {
                    removeProgressRunnable()
                    setNextVideo()
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {}

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

        override fun onRepeatModeChanged(repeatMode: Int) {}

    }

    private fun forwardVideoWithTenSec() {
        val targetPosition = simpleExoPlayer.currentPosition + 10000L
        // Skips only when more than ten seconds would remain after the jump: at 50,000 ms of a
        // 65,000 ms video the target 60,000 is not below 55,000, so nothing happens.
        if (simpleExoPlayer.duration - 10000L > targetPosition) {
            simpleExoPlayer.seekTo(targetPosition)
        }
    }

    private fun backVideoWithTenSec() {
        val targetPosition = simpleExoPlayer.currentPosition - 10000L
        // Seeks back only when the target stays above ten seconds: from 25,000 ms the target
        // 15,000 is taken, from 18,000 ms the target 8,000 is ignored.
        if (targetPosition > 10000L) {
            simpleExoPlayer.seekTo(targetPosition)
        }
    }

    /**
     * Mutes by setting the system music stream to zero, not the player volume; unmuting restores
     * initalVolume as read in setMaxVolume, not a level set later by swiping.
     */
    private fun toggleMute() {
        if (isMuted) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initalVolume, 0)
            imgToggleMute.setImageResource(R.drawable.video_unmute)
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            imgToggleMute.setImageResource(R.drawable.video_mute)
        }
        isMuted = !isMuted
        hideControlWithDelay()
    }

    private fun changeOrientation() {
        // Each press requests the other fixed orientation.
        requestedOrientation = if (isPortrait) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        isPortrait = !isPortrait
    }

    private fun shareVideo() {
        val videoUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(
                this,
                "com.belverio.downloader.fileprovider",
                File(currentVideo.videoPath!!)
            )
        } else {
            videoUri = Uri.fromFile(File(currentVideo.videoPath!!))
        }
        ShareCompat.IntentBuilder.from(this)
            .setStream(videoUri)
            .setType("video/*")
            .setChooserTitle("Share video via")
            .startChooser()
    }

    private fun togglePlay() {
        // isPlaying decides the branch, so a press while buffering or ended counts as paused and
        // starts playback.
        if (isPlaying()) {
            showNativeAd()
            pausePlayer()
            imgPlay.setImageResource(R.drawable.video_play)
        } else {
            hideNativeAd()
            playPlayer()
            imgPlay.setImageResource(R.drawable.video_pause)
        }
    }

    internal fun getReadableFormat(millis: Long): String {
        // Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3,725,000 ms gives 1:02:05,
        // and 65,000 ms gives 01:05.
        val seconds = millis / 1000 % 60
        val minutes = millis / 1000 / 60 % 60
        val hours = millis / 1000 / 60 / 60

        val time: String
        if (hours > 0) {
            time = String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            time = String.format("%02d:%02d", minutes, seconds)
        }

        return time
    }

    private fun setNextVideo() {
        currentVideoIndex += 1
        // Wraps around: index 2 of a three-entry list becomes 3, equal to the size, so it resets
        // to 0.
        if (currentVideoIndex == videoList.size) {
            currentVideoIndex = 0
        }
        currentVideo = videoList[currentVideoIndex]
        playCurrentVideo()
    }

    private fun setPreviousVideo() {
        currentVideoIndex -= 1
        // Wraps around: from index 0 it becomes -1 and is set to the last index.
        if (currentVideoIndex < 0) {
            currentVideoIndex = videoList.size - 1
        }
        currentVideo = videoList[currentVideoIndex]
        playCurrentVideo()
    }

    private fun toggleControls() {
        // Locked mode ignores taps so hidden controls stay hidden.
        if (isLocked) {
            return
        }
        // A tap flips between visible controls with stable layout flags and the hidden immersive
        // state.
        if (relVideoheader.isShown) {
            relVideoheader.visibility = View.GONE
            linearControls.visibility = View.GONE
            relToggleMute.visibility = View.GONE
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)

        } else {
            relVideoheader.visibility = View.VISIBLE
            linearControls.visibility = View.VISIBLE
            relToggleMute.visibility = View.VISIBLE
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        // Any overlay still showing is scheduled to hide after two seconds.
        if (linearBrightness.isShown || linearVolume.isShown || lblSeekPosition.isShown) {
            hideBrightnessAndVolume()
        }
    }

    private fun toggleLock() {
        isLocked = !isLocked
        // Locking hides every control and leaves only relLocked visible as the way back; unlocking
        // hides relLocked and leaves the controls hidden until the next tap.
        if (isLocked) {
            relLocked.visibility = View.VISIBLE
            relVideoheader.visibility = View.GONE
            linearControls.visibility = View.GONE
            relToggleMute.visibility = View.GONE
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            relLocked.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        // The loop is stopped before release so it does not read a released player.
        removeProgressRunnable()
        // The player is released on stop and created again in onRestart, at the same position;
        // with the storage permission refused it was never created.
        if (::simpleExoPlayer.isInitialized) {
            resumePosition = simpleExoPlayer.currentPosition
            releasePlayerView()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The lateinit check skips the rebuild when permission was never granted;
        // prepareVideoAndPlay builds a new player and listeners, then the saved position is
        // applied.
        if (::simpleExoPlayer.isInitialized) {
            prepareVideoAndPlay()
            simpleExoPlayer.seekTo(resumePosition)
        }
    }

    /**
     * Every second, refreshes the current-time label and seek bar and tints the ten-second
     * buttons, then reposts itself on handler until removed.
     */
    private val progress = object : Runnable {
        override fun run() {
            runOnUiThread {
                lblCurrentTime.text = getReadableFormat(simpleExoPlayer.currentPosition)
                // Position as thousandths of duration to match the seek bar max: 30,000 ms of
                // 120,000 ms gives 250.
                val progressThousandths = (1000 * (simpleExoPlayer.currentPosition.toDouble() / simpleExoPlayer.duration))
                seekbarProgress.progress = progressThousandths.toInt()
                // Back is white once past ten seconds; forward takes the parsed color once fewer
                // than ten seconds remain.
                imgBackTenSec.imageTintList = if (simpleExoPlayer.currentPosition > 10000L) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.parseColor("#808080"))
                imgForwardTenSec.imageTintList = if (simpleExoPlayer.currentPosition + 10000L > simpleExoPlayer.duration) ColorStateList.valueOf(Color.parseColor("#808080")) else ColorStateList.valueOf(Color.WHITE)
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * A tap toggles controls, a double tap toggles play, zoom scales the video, horizontal drags
     * seek, and vertical drags change volume on the right half or brightness on the left half.
     */
    private val clickFrameSwipeListener =
        object : OnSwipeTouchListener(true) {
            // Start values and limits are taken in onBeforeMove so each drag is measured from
            // where it began.
            var startBrightness: Int = 0
            var startVolume: Int = 0
            var maxVolume: Int = 0
            var maxBrightness: Int = 0
            // Seek state of the current horizontal drag; vertical drags set finalTime to -1.
            var diffTime: Float = -1.0f
            var finalTime: Float = -1.0f

            override fun onClick() {
                toggleControls()
            }

            override fun onDoubleTap(e: MotionEvent) {
                togglePlay()
            }

            override fun onMove(direction: Direction, diff: Float) {
                if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                    lblSeekPosition!!.visibility = View.VISIBLE
                    // The full width maps to the whole video when the duration is at most 60 ms,
                    // else to ten seconds: on a 1080-pixel screen a 540-pixel drag moves 5,000 ms.
                    diffTime = if (simpleExoPlayer.duration <= 60)
                        diff * simpleExoPlayer.duration / screenWidth
                    else
                        diff * 10000 / screenWidth
                    // Left drags seek backward.
                    if (direction == Direction.LEFT) diffTime *= -1.0f
                    finalTime = simpleExoPlayer.currentPosition + diffTime
                    // Clamped to 0 and the duration; diffTime is then recomputed so the label
                    // shows the jump actually made.
                    if (finalTime < 0) finalTime = 0f else if (finalTime > simpleExoPlayer.duration)
                        finalTime = simpleExoPlayer.duration.toFloat()
                    diffTime = finalTime - simpleExoPlayer.currentPosition
                    val diffString =
                        if (direction == Direction.LEFT)
                            "-"
                        else
                            "+"
                    // The label gives the target time, then the signed jump, as in 01:15[+ 00:05].
                    val diffTimeString = getReadableFormat(finalTime.toLong()) +
                            "[${diffString}" +
                            " " +
                            getReadableFormat(abs(diffTime).toLong()) + "]"
                    lblSeekPosition.text = diffTimeString
                    // Seeks on every move event, so the video follows the drag.
                    simpleExoPlayer.seekTo(finalTime.toLong())
                    hideBrightnessAndVolume()
                } else {
                    finalTime = -1.0f
                    // The screen splits at half of screenWidth: right for volume, left for
                    // brightness.
                    if (initialX >= screenWidth / 2) {
                        linearVolume!!.visibility = View.VISIBLE
                        // Half the screen height spans the whole volume range: with max 15 and
                        // height 2000, a 500-pixel upward drag adds 500 * 15 / 1000 = 7.5,
                        // truncated to 7.
                        val volumeDelta = diff * maxVolume / (screenHeight.toFloat() / 2)
                        val newVolume = startVolume + (if (direction == Direction.DOWN) -volumeDelta else volumeDelta).toInt()
                        // Clamped to 0 through maxVolume, then applied with no system volume UI.
                        val volume = if (newVolume < 0) 0 else if (newVolume > maxVolume) maxVolume else newVolume
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                        lblVolumeText.text = volume.toString()
                        progressVolume.progress = volume
                        hideBrightnessAndVolume()
                    } else if (initialX < screenWidth / 2) {
                        linearBrightness!!.visibility = View.VISIBLE
                        // Same scaling on a 0 to 100 scale: with height 2000, a 500-pixel drag
                        // gives 50 points.
                        val brightnessDelta = (diff * 100 / (screenHeight.toFloat() / 2)).toInt()
                        val newBrightnessPercentage: Int = startBrightness + if (direction == Direction.DOWN) -brightnessDelta else brightnessDelta
                        val brightness = if (newBrightnessPercentage < 0) 0 else if (newBrightnessPercentage > maxBrightness) maxBrightness else newBrightnessPercentage
                        val layoutParams = window.attributes
                        // Changes only this window's brightness, as a fraction from 0 to 1; the
                        // system setting is untouched.
                        layoutParams.screenBrightness = brightness.toFloat() / 100
                        window.attributes = layoutParams
                        lblBrightnessTitle.text = brightness.toString()
                        progressBrightness!!.progress = brightness
                        hideBrightnessAndVolume()
                    }
                }
            }

            override fun onBeforeMove(direction: Direction) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                maxBrightness = 100
                // screenBrightness is -1 while no override is set, so abs turns -100 into a start
                // value of 100.
                startBrightness = abs((window.attributes.screenBrightness * 100).toInt())
            }

            override fun onAfterMove() {
                hideBrightnessAndVolume()
            }

            // Scales the view evenly on both axes by the listener's factor.
            override fun onZoom(scaleFactor: Float) {
                videoView.scaleY = scaleFactor
                videoView.scaleX = scaleFactor
            }
        }

    private fun releasePlayerView() {
        simpleExoPlayer.release()
    }

    private fun isPlaying(): Boolean {
        // Counts as playing only when ready and set to play; buffering or ended reads as not
        // playing.
        return simpleExoPlayer.playbackState == Player.STATE_READY && simpleExoPlayer.playWhenReady
    }

    private fun pausePlayer() {
        simpleExoPlayer.playWhenReady = false
        simpleExoPlayer.playbackState
    }

    private fun playPlayer() {
        simpleExoPlayer.playWhenReady = true
        simpleExoPlayer.playbackState
    }

    private fun getBrightness(): Int {
        // Throws Settings.SettingNotFoundException when the setting is absent.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Measures again so swipe scaling and the half-width split follow the new size.
        setScreenSize()
    }
}
