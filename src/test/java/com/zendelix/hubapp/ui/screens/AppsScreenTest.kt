package com.zendelix.hubapp.ui.screens

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.zendelix.hubapp.MyApplication
import com.zendelix.hubapp.Remote
import com.zendelix.hubapp.appContext
import com.zendelix.hubapp.go
import com.zendelix.hubapp.launchApp
import com.zendelix.hubapp.switchOn
import com.zendelix.hubapp.ui.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val names = listOf(
        "Google Maps", "Locus Map", "MyRoute App", "Rally Roadbook Reader", "Gaia Maps", "RBR Roadbook Reader",
        "WAZE", "OsmAnd", "Piste Rb Reader", "Spotify", "Calimoto", "DMD2", "Guru Maps", "TerraPirata",
        "Kurviger", "Rally Rabbit"
    )

    private fun installWithLauncher(packageName: String) {
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(appContext.packageManager).addActivityIfNotPresent(component)
        shadowOf(appContext.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    private fun openApps() {
        Remote.pair()
        launchApp()
        compose.switchOn()
        compose.go(2)
    }

    @Test
    fun installedAppStartsAndMissingAppOpensItsStorePage() {
        installWithLauncher("com.waze")
        openApps()
        val application = shadowOf(MyApplication.instance)
        while (application.nextStartedActivity != null) continue

        compose.onNodeWithContentDescription("WAZE").performClick()
        assertEquals("com.waze", application.nextStartedActivity.component?.packageName)

        compose.onNodeWithContentDescription("OsmAnd").performClick()
        val store = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=net.osmand"), store.data)
    }

    @Test
    fun tapsDoNothingWhileTheButtonsSwitchIsOff() {
        installWithLauncher("com.waze")
        openApps()
        AppState.loadButtonsEnabled(false)
        compose.waitForIdle()
        val application = shadowOf(MyApplication.instance)
        while (application.nextStartedActivity != null) continue

        compose.onNodeWithContentDescription("WAZE").performClick()
        assertNull(application.nextStartedActivity)
    }

    @Test
    fun landscapeListsAllSixteenAppsWithTwoUnderConstruction() {
        openApps()
        names.forEach { compose.onNodeWithContentDescription(it).assertExists() }
        assertEquals(2, compose.onAllNodesWithContentDescription("Under Construction").fetchSemanticsNodes().size)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    fun portraitListsAllSixteenApps() {
        openApps()
        compose.onNode(hasScrollAction()).performScrollToIndex(2)
        names.drop(11).forEach { compose.onNodeWithContentDescription(it).assertExists() }
    }
}
