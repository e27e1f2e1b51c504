package com.belverio.downloader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app on the host as Android would: the manifest's Application (DownloaderPro), then the
 * launcher activity, or -Dactivity=<class>, or with -Durl=<url> MainActivity with that URL as a VIEW
 * intent. Writes target/screenshots/<Activity>.png and prints the texts shown on screen.
 * Run: mvn -q test -Dtest=StartApp [-Dactivity=...] [-Durl=...]  (not matched by surefire's *Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val url = System.getProperty("url")?.takeIf { it.isNotBlank() }
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() }
            ?: if (url != null) MainActivity::class.java.name
            else app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val intent = if (url != null) Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, cls)
        else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls)
        Robolectric.buildActivity(cls, intent).setup().use { controller ->
            // Let the app run ~3 s: the main looper, and real time for its background work (Room, WorkManager).
            repeat(30) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }
            val root = controller.get().window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("${System.getProperty("build.dir") ?: "target"}/screenshots/${cls.simpleName}.png")
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Started ${app.javaClass.name} / ${cls.name}; screenshot: ${out.absolutePath}")
            println("Visible texts:")
            printTexts(root)
        }
    }

    private fun printTexts(view: View) {
        val shown = view.isShown && view.alpha > 0f && view.getGlobalVisibleRect(Rect()) // not hidden, not off screen
        // Robolectric's WebView renders no page, so name the page it holds, shown or not
        if (view is WebView) println("  [WebView${if (shown) "" else ", not shown"}] ${view.url}")
        if (!shown) return
        if (view is TextView && view.text.isNotBlank()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
