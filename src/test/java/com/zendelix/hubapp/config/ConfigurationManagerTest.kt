package com.zendelix.hubapp.config

import android.content.Context
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.google.gson.Gson
import com.zendelix.hubapp.MainActivity
import com.zendelix.hubapp.Remote
import com.zendelix.hubapp.appContext
import com.zendelix.hubapp.sentKeyMaps
import com.zendelix.hubapp.ui.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigurationManagerTest {
    // Lets Compose settle the started activity's state between tests.
    @get:Rule
    val compose = createEmptyComposeRule()

    private val file get() = File(appContext.filesDir, "applications_config.json")

    private fun bundled() = Gson().fromJson(appContext.assets.open("applications_config.json").reader(), ApplicationsConfig::class.java)

    @Test
    fun firstLoadWritesTheFileThenTheSavedFileWinsAndOrigGivesTheBundledLists() {
        ConfigurationManager.loadConfiguration(appContext, false)
        assertTrue(file.exists())
        assertEquals(bundled().ctrlApps, ConfigurationManager.getCtrlApplications())

        val saved = bundled().copy(ctrlApps = bundled().ctrlApps.take(1), deviceApps = emptyList(), buttonsEnabled = true)
        file.writeText(Gson().toJson(saved))
        ConfigurationManager.loadConfiguration(appContext, false)

        assertEquals(saved.ctrlApps, ConfigurationManager.getCtrlApplications())
        assertEquals(emptyList<Any>(), ConfigurationManager.getDeviceApplications())
        assertEquals(true, ConfigurationManager.getButtonsEnabled())
        assertEquals(bundled().ctrlApps, ConfigurationManager.getCtrlApplications(orig = true))
        assertEquals(bundled().deviceApps, ConfigurationManager.getDeviceApplications(orig = true))
    }

    @Test
    fun resumeAppliesTheKeyMapsAgainOnlyAfterFifteenSeconds() {
        Remote.pair()
        Remote.installKeyMapper()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        assertEquals(1, sentKeyMaps().size)

        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(0, sentKeyMaps().size)

        val lastApply = appContext.getSharedPreferences("last_function_call", Context.MODE_PRIVATE)
        lastApply.edit().putLong("last_function_call_time", System.currentTimeMillis() - 16_000).commit()
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        assertEquals(1, sentKeyMaps().size)
    }

    @Test
    fun resumeShowsTheSwitchFromTheReloadedFile() {
        Remote.pair()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        file.writeText(Gson().toJson(bundled().copy(buttonsEnabled = true)))

        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()

        assertTrue(AppState.areButtonsEnabled)
        compose.onNode(isToggleable()).assertIsOn()
    }
}
