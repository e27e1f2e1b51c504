// View accessors for layout activity_intro, as the retired kotlin-android-extensions plugin
// generated them for IntroActivity's `import kotlinx.android.synthetic.main.activity_intro.*`.
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.belverio.downloader.R

val Activity.viewPagerIntro: ViewPager get() = findViewById(R.id.viewPagerIntro)
val Activity.btnStartDownload: Button get() = findViewById(R.id.btnStartDownload)
