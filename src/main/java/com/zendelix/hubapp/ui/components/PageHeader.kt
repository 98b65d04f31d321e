/*
 * Draws a full-width header row with a switch or back arrow on the left, the title centred in the
 * remaining space, and a Bluetooth icon on the right chosen by a Boolean state. The back arrow
 * navigates to the "dashboard" route and clears the back stack up to and including it. When no
 * state is passed, it comes from rememberBluetoothConnectionState on a BluetoothDeviceManager
 * built from the current context. Two previews pass a fixed state instead and cover the switch and
 * arrow layouts.
 */
package com.zendelix.hubapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zendelix.hubapp.R
import com.zendelix.hubapp.bluetooth.BluetoothDeviceManager
import com.zendelix.hubapp.bluetooth.rememberBluetoothConnectionState

/**
 * The default state is only evaluated when the caller omits it. switchChecked and onSwitchChange
 * matter only when showSwitch is true, and controller only when it is false.
 */
@Composable
fun PageHeader(
    title: String,
    controller: NavController? = null,
    state: State<Boolean> = rememberBluetoothConnectionState(BluetoothDeviceManager(LocalContext.current)),
    showSwitch: Boolean = false,
    switchChecked: Boolean = true,
    onSwitchChange: (Boolean) -> Unit = { }
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The left slot holds exactly one control, so enabling the switch removes the back arrow.
        if (showSwitch) {
            Switch(
                checked = switchChecked,
                onCheckedChange = onSwitchChange,
                modifier = Modifier
                    .align(Alignment.Top)
                    .padding(start = 4.dp, top = 4.dp)
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.arrow_back),
                contentDescription = "Back",
                modifier = Modifier
                    .width(40.dp)
                    .height(40.dp)
                    .padding(start = 8.dp, top = 8.dp)
                    .align(Alignment.Top)
                    .clickable {
                        // With a null controller the click does nothing. The inclusive popUpTo
                        // removes the existing dashboard entry, so the new one replaces it instead
                        // of stacking a duplicate.
                        controller?.navigate("dashboard") {
                            popUpTo("dashboard") { inclusive = true }
                        }
                    }
            )
        }

        // weight(1f) gives the title all width left by the side slots, so a long title wraps while
        // staying centred between them.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(top = 16.dp, bottom = 16.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon and its description both read state.value, so a change in the state redraws
            // both.
            Image(
                painter = painterResource(
                    id = if (state.value)
                        R.drawable.bluetooth_connected
                    else R.drawable.bluetooth_disconected
                ),
                contentDescription = if (state.value) "Bluetooth connected" else "Bluetooth disconnected",
                modifier = Modifier
                    .width(45.dp)
                    .height(50.dp)
                    .padding(top = 4.dp, end = 4.dp),
                alignment = Alignment.CenterEnd
            )
        }
    }
}


@Preview(showBackground = false)
@Composable
fun PageHeaderPreviewConnected() {
    MaterialTheme {
        // remember keeps the fake state across recompositions of the preview.
        val mockState = remember { mutableStateOf(true) }
        // This uses the default switchChecked of true and a no-op change handler.
        PageHeader(
            title = "Title example long",
            controller = null,
            state = mockState,
            showSwitch = true,
        )        
    }
}
@Preview(showBackground = false)
@Composable
fun PageHeaderPreviewDisconnected() {
    MaterialTheme {
        val mockState = remember { mutableStateOf(false) }
        // Without showSwitch this preview shows the back arrow, which does nothing here because
        // the controller is null.
        PageHeader(
            title = "Title example long",
            controller = null,
            state = mockState
        )
    }
}
