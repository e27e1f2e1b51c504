// View accessors for layout activity_video, as the retired kotlin-android-extensions plugin
// generated them for VideoActivity's `import kotlinx.android.synthetic.main.activity_video.*`.
package kotlinx.android.synthetic.main.activity_video

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.belverio.downloader.R
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Each accessor calls findViewById on every read, with no caching. The activity must already show
 * the activity_video layout, and the view type comes from the declared property type.
 */
val Activity.videoView: PlayerView get() = findViewById(R.id.videoView)
/**
 * Declared only as View, so callers need a cast for anything layout-specific.
 */
val Activity.viewVolumeBrightnessSeek: View get() = findViewById(R.id.viewVolumeBrightnessSeek)
val Activity.imgBack: ImageView get() = findViewById(R.id.imgBack)
val Activity.imgShare: ImageView get() = findViewById(R.id.imgShare)
val Activity.imgToggleMute: ImageView get() = findViewById(R.id.imgToggleMute)
val Activity.imgPlay: ImageView get() = findViewById(R.id.imgPlay)
val Activity.imgBackTenSec: ImageView get() = findViewById(R.id.imgBackTenSec)
val Activity.imgForwardTenSec: ImageView get() = findViewById(R.id.imgForwardTenSec)
val Activity.imgIsFirstVideo: ImageView get() = findViewById(R.id.imgIsFirstVideo)
val Activity.relVideoheader: RelativeLayout get() = findViewById(R.id.relVideoheader)
val Activity.relLock: RelativeLayout get() = findViewById(R.id.relLock)
val Activity.relLocked: RelativeLayout get() = findViewById(R.id.relLocked)
val Activity.relPrevious: RelativeLayout get() = findViewById(R.id.relPrevious)
val Activity.relPlay: RelativeLayout get() = findViewById(R.id.relPlay)
val Activity.relNext: RelativeLayout get() = findViewById(R.id.relNext)
val Activity.relRotation: RelativeLayout get() = findViewById(R.id.relRotation)
val Activity.relToggleMute: RelativeLayout get() = findViewById(R.id.relToggleMute)
val Activity.relBackTenSec: RelativeLayout get() = findViewById(R.id.relBackTenSec)
val Activity.relForwardTenSec: RelativeLayout get() = findViewById(R.id.relForwardTenSec)
/**
 * The declared types are non-null, so a missing id makes Kotlin's check on the platform-typed
 * result throw instead of returning null.
 */
val Activity.relNativeContainer: RelativeLayout get() = findViewById(R.id.relNativeContainer)
val Activity.linearControls: LinearLayout get() = findViewById(R.id.linearControls)
val Activity.linearBrightness: LinearLayout get() = findViewById(R.id.linearBrightness)
val Activity.linearVolume: LinearLayout get() = findViewById(R.id.linearVolume)
/**
 * If the view with this id is of another class, the cast at the call site throws
 * ClassCastException.
 */
val Activity.seekbarProgress: SeekBar get() = findViewById(R.id.seekbarProgress)
val Activity.progressVolume: ProgressBar get() = findViewById(R.id.progressVolume)
val Activity.progressBrightness: ProgressBar get() = findViewById(R.id.progressBrightness)
val Activity.lblVideoTitle: TextView get() = findViewById(R.id.lblVideoTitle)
val Activity.lblCurrentTime: TextView get() = findViewById(R.id.lblCurrentTime)
val Activity.lblTotalTime: TextView get() = findViewById(R.id.lblTotalTime)
val Activity.lblSeekPosition: TextView get() = findViewById(R.id.lblSeekPosition)
/**
 * These are plain lookups: reading one has no side effects and holds no reference between calls.
 */
val Activity.lblVolumeText: TextView get() = findViewById(R.id.lblVolumeText)
val Activity.lblBrightnessTitle: TextView get() = findViewById(R.id.lblBrightnessTitle)
