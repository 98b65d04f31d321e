package com.zendelix.hubapp.ui.screens

import android.view.KeyEvent
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import com.zendelix.hubapp.Remote
import com.zendelix.hubapp.model.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControllerSetupCallbackTest {
    private val controller = mutableStateOf<Controller?>(Controller.SLIM)
    private val inDeviceSetup = mutableStateOf(false)
    private val selected = mutableStateOf<Set<Int>>(emptySet())
    private val callback = ControllerSetupCallback(
        arrayOf(Remote.KEYBOARD), controller, inDeviceSetup, selected, mutableLongStateOf(0L), mutableStateOf(null)
    )

    private fun release(keyCode: Int, at: Long, device: String = Remote.KEYBOARD) =
        callback.onKeyUp(device, keyCode, KeyEvent(at, at, KeyEvent.ACTION_UP, keyCode, 0), emptySet())

    @Test
    fun allowedPairFormsOnlyWithin80Milliseconds() {
        release(KeyEvent.KEYCODE_VOLUME_UP, 1000)
        release(KeyEvent.KEYCODE_VOLUME_DOWN, 1080)
        assertEquals(setOf(1, 2), selected.value)

        release(KeyEvent.KEYCODE_VOLUME_UP, 2000)
        release(KeyEvent.KEYCODE_VOLUME_DOWN, 2081)
        assertEquals(setOf(2), selected.value)
    }

    @Test
    fun pairThatTheModelDoesNotAllowKeepsOnlyTheLatestKey() {
        release(KeyEvent.KEYCODE_VOLUME_UP, 1000)
        release(KeyEvent.KEYCODE_MEDIA_NEXT, 1010)
        assertEquals(setOf(4), selected.value)

        controller.value = Controller.LEGEND
        release(KeyEvent.KEYCODE_VOLUME_UP, 2000)
        release(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 2010)
        assertEquals(setOf(3), selected.value)
    }

    @Test
    fun pressingTheSelectedKeyAgainClearsTheSelection() {
        release(KeyEvent.KEYCODE_VOLUME_UP, 1000)
        release(KeyEvent.KEYCODE_VOLUME_UP, 1500)
        assertEquals(emptySet<Int>(), selected.value)
    }

    @Test
    fun keysAreRefusedByDeviceModeModelAndKeyCode() {
        assertFalse(release(KeyEvent.KEYCODE_VOLUME_UP, 1000, device = "Built-in Keys"))
        inDeviceSetup.value = true
        assertFalse(release(KeyEvent.KEYCODE_VOLUME_UP, 1000))
        controller.value = Controller.HUGEROCK_X70
        assertFalse(release(KeyEvent.KEYCODE_F1, 1000, device = "Built-in Keys"))
        controller.value = null
        assertFalse(release(KeyEvent.KEYCODE_VOLUME_UP, 1000, device = "Built-in Keys"))
        assertEquals(emptySet<Int>(), selected.value)
    }
}
