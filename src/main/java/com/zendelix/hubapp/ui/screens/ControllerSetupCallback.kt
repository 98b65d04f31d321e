/*
 * Turns controller key releases during device setup into a selection of one or two numbered
 * buttons, kept in Compose state that is shared with the UI. Both onKeyDown and onKeyUp ask
 * isValidKey with the current controller, device names and setup flag, but only onKeyUp changes
 * state. A released key either clears the selection, starts a new one, or pairs with the previous
 * key. Pairing needs a quick second release and a pair that the controller's combination set
 * allows. lastKeyPressTime and lastKeyNumber record the latest press for that timing check.
 */
package com.zendelix.hubapp.ui.screens

import android.util.Log
import android.view.KeyEvent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zendelix.hubapp.MainActivity
import com.zendelix.hubapp.model.Controller

class ControllerSetupCallback(
    private val deviceNames: Array<String>,
    private val selectedController: MutableState<Controller?>,
    private val inDeviceSetup: MutableState<Boolean>,
    private val selectedButtons: MutableState<Set<Int>>,
    private val lastKeyPressTime: MutableLongState,
    private val lastKeyNumber: MutableState<Int?>
) : MainActivity.KeyEventCallback{

    /**
     * Returning true consumes the event and false passes it on, so any key that isValidKey rejects
     * is left for other handlers.
     */
    override fun onKeyUp(device: String, keyCode: Int, event: KeyEvent?, pressedKeys: Set<Int>): Boolean {
        Log.d("ControllerSetup", "KeyUp callback - keyCode: $keyCode, pressedKeys: $pressedKeys")
        return if (isValidKey(device, keyCode, selectedController.value, deviceNames, inDeviceSetup.value)) {
            val keyNumber = when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> 1
                KeyEvent.KEYCODE_VOLUME_DOWN -> 2
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> 3
                KeyEvent.KEYCODE_MEDIA_NEXT -> 4
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> 5
                KeyEvent.KEYCODE_MEDIA_REWIND -> 6
                KeyEvent.KEYCODE_F1 -> 7
                KeyEvent.KEYCODE_F2 -> 8
                KeyEvent.KEYCODE_BACK -> 9
                // unmapped keys are consumed without changing the selection
                else -> return true
            }

            // Controllers mapped to an empty set can never form a pair, so their second key always
            // replaces the selection.
            val allowedCombos = when (selectedController.value) {
                Controller.STANDARD -> STANDARD_COMBINATIONS
                Controller.LEGEND -> LEGEND_COMBINATIONS
                Controller.SLIM -> SLIM_COMBINATIONS
                Controller.SLIM_CONNECT -> SLIM_COMBINATIONS // same as slim
                Controller.HUGEROCK_X70, Controller.HUGEROCK_X72, Controller.GENERIC_DEVICE -> emptySet()
                null -> emptySet()
            }

            // Releasing a key that is already selected works as a toggle, for example {3} becomes
            // empty when play/pause is released again, and the timing state is reset with it.
            if (selectedButtons.value.contains(keyNumber)) {
                selectedButtons.value = setOf()
                lastKeyPressTime.longValue = 0L
                lastKeyNumber.value = null
                true
            } else {
                if (selectedButtons.value.isEmpty()) {
                    selectedButtons.value = setOf(keyNumber)
                    lastKeyPressTime.longValue = event?.eventTime ?: System.currentTimeMillis()
                    lastKeyNumber.value = keyNumber
                    true
                } else if (selectedButtons.value.size == 1) {
                    val now = event?.eventTime ?: System.currentTimeMillis()
                    val dt = now - lastKeyPressTime.longValue // time since first press
                    // For example, key 1 at 1000 ms and key 2 at 1060 ms give dt = 60, so {1,2} is
                    // kept if it is allowed; at 1100 ms dt = 100 and the selection becomes {2}.
                    if (dt <= 80L) {
                        val firstKey = selectedButtons.value.first()
                        val combo = setOf(firstKey, keyNumber)
                        if (allowedCombos.any { it == combo }) {
                            selectedButtons.value = combo
                        } else {
                            // not a valid combination, replace selection
                            selectedButtons.value = setOf(keyNumber)
                        }
                    } else {
                        // too long between presses - start new combo
                        selectedButtons.value = setOf(keyNumber)
                    }
                    // The second key's time and number are stored whichever branch ran, so a
                    // replaced selection starts its own 80 ms window.
                    lastKeyPressTime.longValue = now
                    lastKeyNumber.value = keyNumber

                    true
                } else if (selectedButtons.value.size == 2) {
                    // already a pair: reset and start a new combo with this key
                    selectedButtons.value = setOf(keyNumber)
                    lastKeyPressTime.longValue = event?.eventTime ?: System.currentTimeMillis()
                    lastKeyNumber.value = keyNumber
                    true
                } else {
                    true
                }
            }
        } else {
            false
        }
    }

    override fun onKeyDown(device: String, keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("ControllerSetup", "KeyDown callback - keyCode: $keyCode")
        // Key-down only reports whether the key would be handled; it leaves the selection
        // unchanged.
        return isValidKey(device, keyCode, selectedController.value, deviceNames, inDeviceSetup.value)
    }


}
