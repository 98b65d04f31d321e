/*
 * Hosts a full-screen Compose UI that routes between dashboard, controller setup, apps and
 * Bluetooth setup screens, and sends the user to Bluetooth setup when the required device is not
 * bonded or not connected. Key presses go through onKeyDown and onKeyUp, which track the set of
 * held key codes and pass the device name, key code and that set to an optional registered
 * callback before default handling. onResume and setButtonsEnabled share a timestamp in shared
 * preferences that decides whether loadConfiguration gets true or false. After loading, the
 * buttons-enabled value is copied into AppState.
 */
package com.zendelix.hubapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zendelix.hubapp.bluetooth.BluetoothDeviceManager
import com.zendelix.hubapp.config.ConfigurationManager
import com.zendelix.hubapp.ui.screens.AppsScreen
import com.zendelix.hubapp.ui.screens.BluetoothSetupScreen
import com.zendelix.hubapp.ui.screens.ControllerSetupScreen
import com.zendelix.hubapp.ui.screens.DashboardScreen
import com.zendelix.hubapp.ui.state.AppState

/**
 * Owns one key callback slot, the held-key set and the permission launcher, all tied to this
 * activity instance.
 */
@SuppressLint("MissingPermission")
class MainActivity : ComponentActivity() {
    companion object {
        const val appPackageName = "com.zendelix.hubapp"
    }

    /**
     * onKeyDown returning true consumes the event, so super.onKeyDown is skipped. onKeyUp gets the
     * held-key set while it still contains the released key.
     */
    interface KeyEventCallback {
        fun onKeyDown(device: String, keyCode: Int, event: KeyEvent?): Boolean
        fun onKeyUp(device: String, keyCode: Int, event: KeyEvent?, pressedKeys: Set<Int>): Boolean
    }

    /**
     * Only one callback at a time: setKeyEventCallback replaces it, and null turns custom handling
     * off.
     */
    private var keyEventCallback: KeyEventCallback? = null
    /**
     * Because this is a set, auto-repeated key-downs of the same key add it only once.
     */
    private val pressedKeys = mutableSetOf<Int>() // Track currently pressed keys
    private val lastUsedDevice = mutableStateOf("") // Track the last used device

    /**
     * Registered during construction, as the Activity Result API requires. Only BLUETOOTH_CONNECT
     * is checked, so denying scan or location alone shows no dialog. A missing entry counts as
     * denied.
     */
    private val requestBluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions[Manifest.permission.BLUETOOTH_CONNECT] != true) {
                showPermissionDeniedDialog()
            }
        }

    /**
     * onResume compares the time since the last stored call against this window.
     */
    private val CALL_INTERVAL_MS = 15000L // 15 seconds interval in milliseconds
    private val PREF_NAME = "last_function_call"
    private val LAST_CALL_KEY = "last_function_call_time"

    fun setKeyEventCallback(callback: KeyEventCallback?) {
        keyEventCallback = callback
    }

    // Records the call time so the next resume does not force a configuration reload
    fun setButtonsEnabled(context: Context, enabled: Boolean) {
        val sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val currentTime = System.currentTimeMillis()
        val editor = sharedPreferences.edit()
        editor.putLong(LAST_CALL_KEY, currentTime)
        editor.apply()

        // The timestamp is written before forwarding, so a resume within 15 s of this call passes
        // false to loadConfiguration.
        ConfigurationManager.setButtonsEnabled(context, enabled)
    }

    override fun onResume() {
        super.onResume()

        val sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val lastCallTime = sharedPreferences.getLong(LAST_CALL_KEY, 0L)
        val currentTime = System.currentTimeMillis()

        // Example: last call at 100000 ms and now 110000 ms gives 10000, which is not greater than
        // 15000, so false is passed. At 116000 ms the gap is 16000, so true is passed and the
        // timestamp moves. The default 0 makes the first resume take the true branch. A gap of
        // exactly 15000 takes the false branch.
        if (currentTime - lastCallTime > CALL_INTERVAL_MS) {
            val editor = sharedPreferences.edit()
            // Updating the timestamp here means repeated resumes inside the window pass false
            // until 15 s have passed again.
            editor.putLong(LAST_CALL_KEY, currentTime)
            editor.apply()

            ConfigurationManager.loadConfiguration(this, true)

        } else {
            ConfigurationManager.loadConfiguration(this, false)
        }

        // Pushes the reloaded buttonsEnabled value into AppState.
        AppState.loadButtonsEnabled(ConfigurationManager.getButtonsEnabled())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the Splash Screen
        installSplashScreen()
        // installSplashScreen must run before super.onCreate for the splash library to take over
        // the starting window.
        super.onCreate(savedInstanceState)

        makeFullScreen()

        // Set the content using setContent method
        setContent {
            // The controller is remembered across recompositions, so Navigation and
            // CheckBluetoothDevices share one back stack.
            val navController = rememberNavController()
            MyApp {
                requestBluetoothPermissions()
                Navigation(navController) // Set up the navigation controller
                // Navigation checks bonding on every route change. This one checks the live
                // connection once per composition of the activity content.
                CheckBluetoothDevices(navController)
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A null event falls back to device id 0. If no InputDevice is found, the name becomes
        // "Unknown".
        val device = InputDevice.getDevice(event?.deviceId ?: 0)
        val deviceName = device?.name ?: "Unknown"

        val deviceId = event?.deviceId
        val source = event?.source
        Log.d("MainActivity", "KeyDown - keyCode: $keyCode, deviceId: $deviceId, deviceName: $deviceName, source: $source")

        // Added before dispatch, so the key is held until its matching onKeyUp.
        pressedKeys.add(keyCode)

        // Check for custom key event callback first
        return keyEventCallback?.onKeyDown(deviceName, keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val device = InputDevice.getDevice(event?.deviceId ?: 0)
        val deviceName = device?.name ?: "Unknown"

        val deviceId = event?.deviceId
        val source = event?.source
        Log.d("MainActivity", "KeyUp - keyCode: $keyCode, deviceId: $deviceId,  deviceName: $deviceName, source: $source")

        // Check for custom key event callback first
        val result = keyEventCallback?.onKeyUp(deviceName, keyCode, event, pressedKeys) == true || super.onKeyUp(keyCode, event)

        // Removed only after the callback runs. For example, with A held and B released, the
        // callback receives {A, B}. The live set is passed, not a copy.
        pressedKeys.remove(keyCode)
        return result
    }

    // Function to set the app to full-screen mode
    private fun makeFullScreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setDecorFitsSystemWindows(false)

        val insetsController = window.insetsController

        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            // Hidden bars come back only temporarily when the user swipes from an edge.
            insetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // Legacy approach for additional compatibility
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Using WindowInsetsControllerCompat for better compatibility
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    // Override this method to reapply full-screen mode when the window focus changes
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Bars can reappear when focus is lost, so full-screen mode is reapplied each time
            // focus returns.
            makeFullScreen()
        }
    }

    // Request necessary permissions for Bluetooth
    internal fun requestBluetoothPermissions() {
        // The result arrives asynchronously in requestBluetoothPermissionLauncher's callback.
        requestBluetoothPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        )
    }

    @Composable
    fun CheckBluetoothDevices(navController: NavHostController) {
        val context = LocalContext.current
        // LaunchedEffect(Unit) never restarts, so the check uses the route seen when the effect
        // first launched.
        val currentBackStackEntry = navController.currentBackStackEntryAsState()
        val currentRoute = currentBackStackEntry.value?.destination?.route

        LaunchedEffect(Unit) {
            val bluetoothDeviceManager = BluetoothDeviceManager(context)
            val deviceConnected = bluetoothDeviceManager.isRequiredDeviceConnected()

            // A failed Result counts as not connected, so the redirect also happens when the check
            // itself errors.
            if (!deviceConnected.getOrDefault(false)) { // Handle the Result<Boolean>
                if (currentRoute != "bluetooth_setup") {
                    try {
                        navController.navigate("bluetooth_setup") {
                            // Popping up to and including the start destination leaves
                            // bluetooth_setup as the only entry, so back does not return to the
                            // dashboard.
                            popUpTo(navController.graph.startDestinationId) { // Use navController.graph.startDestinationId
                                inclusive = true
                            }
                            // Stops a second copy of the setup screen when both this check and
                            // Navigation's check navigate.
                            launchSingleTop = true
                        }
                    } catch (e: IllegalArgumentException) {
                        // A rejected navigation is logged and ignored, so the user stays on the
                        // current screen.
                        Log.e("Navigation", "Failed to navigate to bluetooth_setup: ${e.message}")
                    }
                }
            }
        }
    }

    // Show a warning dialog if required Bluetooth devices are not connected
    private fun showWarningDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Warning")
            .setMessage("Required Zendelix Gear is not connected. Exiting the application.")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                (context as? Activity)?.finish()
            }
            .setCancelable(false)
            .show()
    }

    // Show a dialog if Bluetooth permissions are denied
    private fun showPermissionDeniedDialog() {
        // The dialog cannot be dismissed by tapping outside it. OK only closes it, and the
        // activity keeps running.
        AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("Bluetooth permissions are required for this app to function.")
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .show()
    }
}

/**
 * Applies the Material theme and a background surface to all screens.
 */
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
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Check if a required Bluetooth device is already paired
    LaunchedEffect(Unit, currentRoute) {
        val isMagmaPaired = BluetoothDeviceManager(context).isRequiredDeviceBonded()

        // A failed lookup counts as not paired. Checking the current route keeps the setup screen
        // from redirecting to itself.
        if (isMagmaPaired.getOrDefault(false) == false && currentRoute != "bluetooth_setup") {
            try {
                navController.navigate("bluetooth_setup") {
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                    launchSingleTop = true
                }
            } catch (e: IllegalArgumentException) {
                Log.e("Navigation", "Failed to navigate to bluetooth_setup: ${e.message}")
            }
        }
    }

    // controller_setup and device_setup show the same screen and differ only in the boolean passed
    // to it.
    NavHost(navController, startDestination = "dashboard") {
        composable("dashboard") { DashboardScreen(navController) }
        composable("controller_setup") { ControllerSetupScreen(navController, false) }
        composable("device_setup") { ControllerSetupScreen(navController, true) }
        composable("apps") { AppsScreen(navController) }
        composable("bluetooth_setup") { BluetoothSetupScreen(navController) }
    }
}
