/*
 * Robolectric tests of the Bluetooth setup screen that launchApp lands on when no connected remote
 * is bonded. The paired check moves to the dashboard only after Remote.pair registers a bonded,
 * connected device. The website button starts a view intent.
 */
package com.zendelix.hubapp

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothSetupTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pairedCheckGoesToDashboardOnlyOnceTheRemoteIsBonded() {
        launchApp()
        // With nothing bonded, the first tap must leave the app on setup, so the dashboard's
        // "Controller Setup" text is absent.
        compose.onNodeWithText("Does My Controller Look Paired?").performClick()
        compose.onNodeWithText("Controller Setup").assertDoesNotExist()

        Remote.pair()
        compose.onNodeWithText("Does My Controller Look Paired?").performClick()
        compose.onNodeWithText("Controller Setup").assertExists()
    }

    @Test
    fun websiteButtonOpensTheLink() {
        launchApp()
        compose.onNodeWithText("Take Me to Brightpads Website").performClick()

        // nextStartedActivity pops the most recent activity intent that Robolectric recorded for
        // the application.
        val intent = shadowOf(MyApplication.instance).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.brightpad.example/product-category/remotes", intent.dataString)
    }
}
