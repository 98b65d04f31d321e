package com.zendelix.hubapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pairedRemoteLandsOnDashboard() {
        Remote.pair()
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Controller Setup").assertExists()
    }

    @Test
    fun noRemoteLandsOnBluetoothSetup() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Does My Controller Look Paired?").assertExists()
    }
}
