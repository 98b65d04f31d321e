/*
 * Drives the dashboard after launchApp with a paired remote. The first test taps each Go button by
 * index and returns with a back press, asserting the target screen's heading. The second flips the
 * header switch, then checks the flag in AppState, in ConfigurationManager, in the saved JSON file
 * and in the key-map intent sent to the installed key mapper.
 */
package com.zendelix.hubapp

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import com.zendelix.hubapp.config.ConfigurationManager
import com.zendelix.hubapp.ui.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun entriesLeadToControllerSetupDeviceSetupAndApps() {
        Remote.pair()
        val activity = launchApp()
        compose.go(0)
        compose.onNodeWithText("Choose Controller Model").assertExists()

        // The back press pops to the dashboard so the next Go button can be found.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.go(1)
        // onNodeWithText matches the whole text exactly, so this string must equal the screen's
        // heading character for character.
        compose.onNodeWithText("Chose Device Model").assertExists()

        activity.onBackPressedDispatcher.onBackPressed()
        compose.go(2)
        compose.onNodeWithText("Supported Apps").assertExists()
    }

    @Test
    fun switchStoresTheFlagAndAppliesTheKeyMapsWithIt() {
        Remote.pair()
        Remote.installKeyMapper()
        launchApp()
        // Drains the intents started during launch, so that after the toggle single() sees only
        // the one it sent.
        sentKeyMaps()
        // AppState outlives a test, so the expected value is the negation of whatever state this
        // test starts in.
        val before = AppState.areButtonsEnabled

        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()

        assertEquals(!before, AppState.areButtonsEnabled)
        assertEquals(!before, ConfigurationManager.getButtonsEnabled())
        // Reads the file from filesDir directly, which shows the flag reached disk and not only
        // memory.
        val saved = JsonParser.parseString(File(appContext.filesDir, "applications_config.json").readText())
        assertEquals(!before, saved.asJsonObject["buttonsEnabled"].asBoolean)
        // single() fails if the toggle sent no key-map intent or more than one.
        val maps = JsonParser.parseString(sentKeyMaps().single().getStringExtra("EXTRA_KEY_MAPS")).asJsonArray
        assertEquals(!before, maps[0].asJsonObject["isEnabled"].asBoolean)
    }
}
