/*
 * Turns the manager's connection check into Compose state. The first function polls every ten
 * seconds for as long as the composable stays in composition, and the second emits a fixed value
 * instead of polling.
 */
package com.zendelix.hubapp.bluetooth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay

@Composable
fun rememberBluetoothConnectionState(bluetoothDeviceManager: BluetoothDeviceManager): State<Boolean> {
    return produceState(initialValue = false) {
        while (true) {
            value =
                bluetoothDeviceManager.isRequiredDeviceConnected().getOrDefault(false)
            delay(10_000)
        }
    }
}

@Composable
fun mockRememberBluetoothConnectionState(isConnected: Boolean): State<Boolean> {
    // Starts false, then switches to isConnected once.
    return produceState(initialValue = false) {
        value = isConnected
    }
}
