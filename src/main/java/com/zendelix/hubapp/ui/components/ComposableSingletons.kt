package com.zendelix.hubapp.ui.components

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.zendelix.hubapp.bluetooth.mockRememberBluetoothConnectionState

/**
 * Cache of the [Composable] lambda functions. This will help Compose to skip the recompositions if
 * the composable lambda parameter value is the same.
 */
@Suppress("ObjectPropertyName", "ktlint:standard:property-naming")
object `ComposableSingletons$PageHeaderKt` {
    /**
     * Connected device with isBusy true; onAddNewClick does nothing, so this lambda only renders
     * the busy header state.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            navController = rememberNavController(),
            deviceState = mockRememberBluetoothConnectionState(isConnected = true),
            isBusy = true,
            onAddNewClick = {},
        )
    }

    /**
     * Opposite case, disconnected and not busy, so both header states can be rendered next to each
     * other.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        PageHeader(
            title = "Screen title",
            navController = rememberNavController(),
            deviceState = mockRememberBluetoothConnectionState(isConnected = false),
            isBusy = false,
            onAddNewClick = {},
        )
    }
}
