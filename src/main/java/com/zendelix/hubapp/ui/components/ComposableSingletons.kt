package com.zendelix.hubapp.ui.components

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.zendelix.hubapp.bluetooth.mockRememberBluetoothConnectionState

/**
 * Cache of the [Composable] lambda functions. This will help Compose to skip the recompositions if
 * the composable lambda parameter value is the same.
 */
@Suppress("ObjectPropertyName", "ktlint:standard:property-naming")
object PageHeaderStates {
    /**
     * Connected device, so this lambda renders the connected header state.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            controller = rememberNavController(),
            state = mockRememberBluetoothConnectionState(isConnected = true),
        )
    }

    /**
     * Opposite case, disconnected, so both header states can be rendered next to each other.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            controller = rememberNavController(),
            state = mockRememberBluetoothConnectionState(isConnected = false),
        )
    }
}
