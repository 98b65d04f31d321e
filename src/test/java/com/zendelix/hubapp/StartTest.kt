/*
 * Checks how MainActivity starts: its application instance, theme, window flags, the order of its
 * permission request, and the route it opens. The route is dashboard only for a bonded and
 * connected remote; otherwise it is Bluetooth setup with nothing behind it. The last test shows
 * that only a refused BLUETOOTH_CONNECT brings up the denied dialog.
 */
package com.zendelix.hubapp

import android.Manifest
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsFullScreenAsksForPermissionsAndStaysOnDashboardWithPairedRemote() {
        Remote.pair()
        val activity = launchApp()

        assertSame(activity.application, MyApplication.instance)
        assertEquals(R.style.Theme_ZendelixHub, shadowOf(activity).callGetThemeResId())
        val flags = activity.window.attributes.flags
        // Kotlin's infix and binds tighter than !=, so each line masks one flag bit and checks
        // that it is set.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // The list is compared in order, so the request must ask for connect, then scan, then
        // location.
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        compose.onNodeWithText("Controller Setup").assertExists()
    }

    @Test
    fun withoutBondedRemoteGoesToBluetoothSetupAndClearsTheBackStack() {
        // No Remote.pair call here, so the adapter reports no bonded devices.
        val activity = launchApp()
        compose.onNodeWithText("Does My Controller Look Paired?").assertExists()

        // The activity finishing on a single back press shows the setup route left no dashboard
        // entry on the back stack.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bondedButNotConnectedRemoteGoesToBluetoothSetup() {
        Remote.pair(connected = false)
        launchApp()
        compose.onNodeWithText("Does My Controller Look Paired?").assertExists()
    }

    @Test
    fun onlyRefusedBluetoothConnectShowsPermissionDeniedDialog() {
        Remote.pair()
        val activity = launchApp()
        val request = shadowOf(activity).lastRequestedPermission
        val granted = PackageManager.PERMISSION_GRANTED
        val denied = PackageManager.PERMISSION_DENIED

        // Results line up by position with the request: connect granted, scan and location denied,
        // and no dialog appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(granted, denied, denied))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A fresh request gives a new request code and permission list to answer.
        activity.requestBluetoothPermissions()
        val again = shadowOf(activity).lastRequestedPermission
        // Here only connect is denied, and the dialog titled "Permission Denied" appears.
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(denied, granted, granted))
        assertEquals("Permission Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
