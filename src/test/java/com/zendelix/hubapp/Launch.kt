package com.zendelix.hubapp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host (README): Robolectric creates MyApplication from the manifest, then
 * the launcher's activity, on a landscape tablet-sized screen. A paired, connected remote stands
 * in unless -Dremote=none. Prints the route the app lands on and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val compose = createEmptyComposeRule()

    // What each route that a start can land on shows.
    private val routes = mapOf("dashboard" to "Controller Setup", "bluetooth_setup" to "Does My Controller Look Paired?")

    @Test
    fun start() {
        if (System.getProperty("remote") != "none") Remote.pair()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val scenario = ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName))
        compose.waitForIdle()
        val route = routes.entries.first { compose.onAllNodesWithText(it.value).fetchSemanticsNodes().isNotEmpty() }.key
        println("Landed on route: $route")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen written to target/screen.png")
    }
}
