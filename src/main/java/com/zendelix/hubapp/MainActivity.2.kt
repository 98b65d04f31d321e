package com.zendelix.hubapp

import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.zendelix.hubapp.bluetooth.BluetoothDeviceManager
import com.zendelix.hubapp.ui.screens.AppsScreen
import com.zendelix.hubapp.ui.screens.BluetoothSetupScreen
import com.zendelix.hubapp.ui.screens.ControllerSetupScreen
import com.zendelix.hubapp.ui.screens.DashboardScreen

@Composable
fun MyApp(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface {
            content()
        }
    }
}

@Composable
fun Navigation(navController: NavHostController) {
    val context = LocalContext.current
    // Observed as state so the effect below restarts whenever the route changes.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Check if a required Bluetooth device is already paired
    LaunchedEffect(Unit, currentRoute) {
        val isMagmaPaired = BluetoothDeviceManager(context).isRequiredDeviceBonded()

        // A failed bond check counts as unpaired; the route test stops re-navigating while already
        // on the setup screen.
        if (isMagmaPaired.getOrDefault(false) == false && currentRoute != "bluetooth_setup") {
            try {
                // navigate throws IllegalArgumentException for a route missing from the graph; it
                // is logged instead of crashing.
                navController.navigate("bluetooth_setup") {
                    // Clears the back stack through the start destination, so Back cannot return
                    // to the dashboard without pairing.
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                    launchSingleTop = true
                }
            } catch (e: IllegalArgumentException) {
                Log.e("Navigation", "Failed to navigate to bluetooth_setup: ${e.message}")
            }
        }
    }

    NavHost(navController, startDestination = "dashboard") {
        composable("dashboard") { DashboardScreen(navController) }
        composable("controller_setup") { ControllerSetupScreen(navController, false) }
        composable("device_setup") { ControllerSetupScreen(navController, true) }
        composable("apps") { AppsScreen(navController) }
        composable("bluetooth_setup") { BluetoothSetupScreen(navController) }
    }
}
