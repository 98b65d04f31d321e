package com.zendelix.hubapp

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.input.InputManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zendelix.hubapp.config.PreferencesManager
import com.zendelix.hubapp.ui.state.AppState
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

// Test helpers: Robolectric's shadows stand in for the remote, its input device and the key mapper.
object Remote {
    const val NAME = "ZENDELIX GEAR"
    const val KEYBOARD = "ZENDELIX GEAR Keyboard"
    const val KEY_MAPS_ACTION = "com.zendelix.tools.keymapper.RECEIVE_KEY_MAPS"

    // A bonded remote, connected or not; grants BLUETOOTH_CONNECT to read it.
    fun pair(connected: Boolean = true) {
        shadowOf(ApplicationProvider.getApplicationContext<MyApplication>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(NAME)
        shadowOf(device).setConnected(connected)
        val adapter = appContext.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setBondedDevices(setOf(device))
    }

    // Registers an activity of another package for the key mapper's action.
    fun installKeyMapper() {
        val component = ComponentName("com.zendelix.tools.keymapper", "com.zendelix.tools.keymapper.ReceiveActivity")
        val packageManager = shadowOf(appContext.packageManager)
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(KEY_MAPS_ACTION).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
    }

    // The input device that key events come from: the remote's keyboard, or another one.
    fun inputDevice(name: String): Int {
        val device = InputDevice.Builder().setId(name.hashCode() and 0xffff).setName(name).build()
        shadowOf(appContext.getSystemService(InputManager::class.java)!!).addInputDevice(device)
        return device.id
    }

    // Presses and releases a key on the named input device through the activity.
    fun press(activity: MainActivity, deviceName: String, keyCode: Int, at: Long = SystemClock.uptimeMillis()) {
        val deviceId = inputDevice(deviceName)
        activity.onKeyDown(keyCode, KeyEvent(at, at, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 0))
        activity.onKeyUp(keyCode, KeyEvent(at, at, KeyEvent.ACTION_UP, keyCode, 0, 0, deviceId, 0))
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

// Starts the launcher activity with the one-time setup dialog already seen (or not).
fun launchApp(dialogSeen: Boolean = true): MainActivity {
    runBlocking { PreferencesManager.setInitialDialogShown(appContext, dialogSeen) }
    lateinit var activity: MainActivity
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    return activity
}

// Turns the header's buttons switch on; AppState outlives a test, so it may be on already.
fun ComposeTestRule.switchOn() {
    if (!AppState.areButtonsEnabled) onNode(isToggleable()).performClick()
    waitForIdle()
}

// Taps the dashboard's Go button of the n-th entry: controller setup, device setup, apps.
fun ComposeTestRule.go(entry: Int) {
    onAllNodesWithText("Go")[entry].performClick()
    waitForIdle()
}

// Drains Robolectric's record of started activities, giving the key maps sent among them.
fun sentKeyMaps(): List<Intent> {
    val application = shadowOf(MyApplication.instance)
    return generateSequence { application.nextStartedActivity }.filter { it.action == Remote.KEY_MAPS_ACTION }.toList()
}
