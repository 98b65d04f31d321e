/*
 * Builds the home screen: a scrolling column with a header that carries the buttons switch,
 * followed by three entries that each navigate to a route. The switch shows
 * AppState.areButtonsEnabled, which is Compose state, so the header recomposes whenever the flag
 * changes. Toggling calls AppState.setButtonsEnabled, which updates that state first and then
 * stores and applies the flag. DashboardEntry only lays out a title, a description and a Go
 * button, and hands the click to the caller's navigation lambda.
 */
package com.zendelix.hubapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zendelix.hubapp.R
import com.zendelix.hubapp.ui.components.PageHeader
import com.zendelix.hubapp.ui.state.AppState
import com.zendelix.hubapp.ui.theme.bgVerticalGradient

/**
 * Leads to controller setup, device setup and the supported apps.
 */
@Composable
fun DashboardScreen(navController: NavController) {
    // The context is captured during composition so the switch callback can pass it on; AppState
    // uses the activity when this context is a MainActivity, and otherwise goes to
    // ConfigurationManager directly.
    val context = LocalContext.current

    // Vertical scrolling keeps every entry reachable on screens too short to show the header and
    // all three rows.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgVerticalGradient)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // switchChecked reads mutable state, so the header picks up changes made through either
        // setButtonsEnabled or loadButtonsEnabled.
        PageHeader(
            title = stringResource(id = R.string.app_name),
            controller = navController,
            showSwitch = true,
            switchChecked = AppState.areButtonsEnabled,
            onSwitchChange = { enabled -> AppState.setButtonsEnabled(context, enabled) }
        )
        // Each route string must match a destination in the navigation graph. Tests tap the Go
        // buttons by index (0, 1, 2 in this order), so reordering these rows changes which screen
        // each index reaches.
        DashboardEntry("Controller Setup", R.string.controller_setup_desc) { navController.navigate("controller_setup") }
        DashboardEntry("Device Setup", R.string.device_setup_desc) { navController.navigate("device_setup") }
        DashboardEntry("Supported Apps", R.string.apps_desc) { navController.navigate("apps") }
    }
}

@Composable
private fun DashboardEntry(title: String, descriptionId: Int, onGo: () -> Unit) {
    // The first padding sits outside the border as a margin, and the second sits inside it as
    // spacing; swapping their order moves the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .border(2.dp, Color.DarkGray, RoundedCornerShape(8.dp))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the button does not use, so the button
        // keeps its natural size at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = Color.White, style = MaterialTheme.typography.titleLarge)
            Text(text = stringResource(id = descriptionId), color = Color.White, style = MaterialTheme.typography.bodyMedium)
        }
        Button(
            onClick = onGo,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8B0000))
        ) {
            Text(text = stringResource(id = R.string.action_go), color = Color.White)
        }
    }
}
