package com.zendelix.hubapp.ui.components

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.zendelix.hubapp.bluetooth.mockRememberBluetoothConnectionState

/**
 * The page header in its connected and disconnected states, as [Composable] lambdas.
 */
object PageHeaderStates {
    /**
     * Connected device, so this lambda renders the connected header state.
     */
    internal val connected: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            controller = rememberNavController(),
            state = mockRememberBluetoothConnectionState(isConnected = true),
        )
    }

    /**
     * Opposite case, disconnected, so both header states can be rendered next to each other.
     */
    internal val disconnected: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            controller = rememberNavController(),
            state = mockRememberBluetoothConnectionState(isConnected = false),
        )
    }
}
