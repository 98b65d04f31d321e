package com.zendelix.hubapp.ui.screens

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.Gson
import com.zendelix.hubapp.R
import com.zendelix.hubapp.Remote
import com.zendelix.hubapp.appContext
import com.zendelix.hubapp.config.ApplicationsConfig
import com.zendelix.hubapp.config.ConfigurationManager
import com.zendelix.hubapp.config.PreferencesManager
import com.zendelix.hubapp.go
import com.zendelix.hubapp.launchApp
import com.zendelix.hubapp.sentKeyMaps
import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.InputTrigger
import com.zendelix.hubapp.model.PressType
import com.zendelix.hubapp.switchOn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ControllerSetupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun pick(dropdown: String, item: String) {
        compose.onNodeWithText(dropdown).performClick()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    private fun googleMaps(orig: Boolean = false) = ConfigurationManager.getCtrlApplications(orig).first { it.name == "Google Maps" }

    @Test
    fun remoteKeyThenPressTypeThenActionIsStoredInTheAppSavedAndSent() {
        Remote.pair()
        Remote.installKeyMapper()
        val activity = launchApp()
        compose.switchOn()
        compose.go(0)
        pick("Choose Controller Model", "SLIM")
        assertEquals(Controller.SLIM, ConfigurationManager.getSelectedController())
        pick("Choose Mapping", "Google Maps")

        Remote.press(activity, Remote.KEYBOARD, KeyEvent.KEYCODE_VOLUME_UP)
        compose.onNodeWithText("Single Press").performClick()
        compose.onNodeWithText("Enter").performClick()

        val single = InputTrigger(listOf(1), PressType.SINGLE)
        assertEquals(listOf("Enter"), googleMaps().selectedActions.filter { it.trigger == single }.map { it.action.name })
        val saved = Gson().fromJson(File(appContext.filesDir, "applications_config.json").readText(), ApplicationsConfig::class.java)
        assertEquals(Controller.SLIM, saved.selectedController)
        assertEquals(googleMaps().selectedActions, saved.ctrlApps.first { it.name == "Google Maps" }.selectedActions)

        sentKeyMaps()
        compose.onNodeWithText("Save").performClick()
        val sent = sentKeyMaps().single()
        assertTrue(sent.getStringExtra("EXTRA_KEY_MAPS")!!.contains("\"data\":\"66\""))

        // A pair's action leaves the single-button mapping of the same press type alone.
        val at = SystemClock.uptimeMillis()
        Remote.press(activity, Remote.KEYBOARD, KeyEvent.KEYCODE_VOLUME_UP, at)
        Remote.press(activity, Remote.KEYBOARD, KeyEvent.KEYCODE_VOLUME_DOWN, at + 10)
        compose.onNodeWithText("Single Press").performClick()
        compose.onNodeWithText("Back").performClick()
        val actions = googleMaps().selectedActions.associate { it.trigger to it.action.name }
        assertEquals("Enter", actions[single])
        assertEquals("Back", actions[InputTrigger(listOf(1, 2), PressType.SINGLE)])
    }

    @Test
    fun deviceSetupTakesThisDevicesKeysAndRefusesTheRemotes() {
        Remote.pair()
        val activity = launchApp()
        compose.switchOn()
        compose.go(1)
        pick("Chose Device Model", "GENERIC_DEVICE")
        assertEquals(Controller.GENERIC_DEVICE, ConfigurationManager.getSelectedDevice())
        pick("Choose Mapping", "Google Maps")

        Remote.press(activity, Remote.KEYBOARD, KeyEvent.KEYCODE_VOLUME_UP)
        compose.onNodeWithText("Single Press").assertDoesNotExist()

        Remote.press(activity, "Built-in Keys", KeyEvent.KEYCODE_VOLUME_UP)
        compose.onNodeWithText("Single Press").assertExists()
    }

    @Test
    fun restoreFactoryDefaultPutsBackTheAppsBundledActionsAndApplies() {
        Remote.pair()
        Remote.installKeyMapper()
        launchApp()
        compose.switchOn()
        googleMaps().selectedActions.clear()
        compose.go(0)
        pick("Choose Mapping", "Google Maps")
        sentKeyMaps()

        compose.onNodeWithText("Restore Factory Default").performClick()

        assertTrue(googleMaps(orig = true).selectedActions.isNotEmpty())
        assertEquals(googleMaps(orig = true).selectedActions, googleMaps().selectedActions)
        assertEquals("Restored configuration for Google Maps", ShadowToast.getTextOfLatestToast())
        assertEquals(1, sentKeyMaps().size)
    }

    @Test
    fun explanatoryDialogShowsOnFirstVisitAndItsButtonStoresTheFlag() {
        Remote.pair()
        launchApp(dialogSeen = false)
        compose.go(0)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("OK").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(appContext.getString(R.string.controller_setup_desc)).assertExists()

        compose.onNodeWithText("OK").performClick()

        compose.onNodeWithText("OK").assertDoesNotExist()
        assertTrue(runBlocking { PreferencesManager.getInitialDialogShown(appContext).first() })
    }
}
