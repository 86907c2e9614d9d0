/*
 * The loop builds each activity from the intent in hand and drains the main looper. It moves on
 * only when the activity started another one and is finishing itself, so a screen that forwards
 * and closes is passed over, while one that opens another but stays up is the one reported. The
 * last activity's decor view is walked for visible text and drawn into a bitmap whose size follows
 * the w360dp-h720dp qualifier. The PNG path comes from the start.png system property and defaults
 * to screen.png in the working directory.
 */
package com.alverel.ipxdroid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import webapi.WebApiStub

/**
 * The start command (see README): boots the app under Robolectric as Android would, App first and
 * then the manifest's launcher activity, with the web-API stand-in running; follows the activities
 * the app opens by itself, prints what the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {

    @Test
    fun start() {
        WebApiStub.start()
        val app = ApplicationProvider.getApplicationContext<App>()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // With nothing started, the current activity is the screen to report.
            intent = shadowOf(activity).nextStartedActivity ?: break
            // An activity that started another but stays open is still the one the user sees.
            if (!activity.isFinishing) break
        }
        println("Screen: ${activity.javaClass.simpleName} - ${activity.title}")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // The decor view has its laid-out size after setup, and the NATIVE graphics mode is what
        // lets draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png") ?: "screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A hidden or gone view is skipped together with everything under it.
        if (view.visibility != View.VISIBLE) return
        // Blank text falls back to the hint, and a view with neither is not printed.
        if (view is TextView && (view.text.isNotBlank() || view.hint != null)) {
            println("  [${view.javaClass.simpleName}] ${view.text.ifBlank { view.hint ?: "" }}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
