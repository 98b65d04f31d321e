/*
 * Shows the controller pairing screen: a faded background image with a header, two texts and two
 * buttons drawn on top. The header switch reads AppState.areButtonsEnabled and writes changes back
 * through AppState.setButtonsEnabled using the local context. One button opens an external web
 * page through the URI handler. The other asks BluetoothDeviceManager whether the required device
 * is bonded and moves to the dashboard only when that check succeeds with true.
 */
package com.zendelix.hubapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zendelix.hubapp.R
import com.zendelix.hubapp.bluetooth.BluetoothDeviceManager
import com.zendelix.hubapp.ui.components.PageHeader
import com.zendelix.hubapp.ui.state.AppState
import com.zendelix.hubapp.ui.theme.bgVerticalGradient

/**
 * The navController is shared by the header and by the pairing button, which navigates with it.
 */
@Composable
fun BluetoothSetupScreen(navController: NavController) {
    // Composition locals can only be read during composition, not inside onClick lambdas, so the
    // handler is captured here for the link button to use later.
    val uriHandler = LocalUriHandler.current

    // The same context goes both to AppState.setButtonsEnabled and to each new
    // BluetoothDeviceManager.
    val context = LocalContext.current

    // Box stacks its children in order, so the background image is drawn first and stays behind
    // the Column.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(bgVerticalGradient),
        contentAlignment = Alignment.TopStart
    ) {
        // Faded wallpaper image
        Image(
            painter = painterResource(id = R.drawable.bluetooth_bg),
            contentDescription = "Bluetooth Background",
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.1f),
            contentScale = ContentScale.FillBounds
        )

        // The header switch's callback runs on every toggle and hands the new value, with the
        // context, to AppState.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header
            PageHeader(
                title = "",
                controller = navController,
                showSwitch = true,
                switchChecked = AppState.areButtonsEnabled
            ){ enabled ->
                AppState.setButtonsEnabled(context, enabled)
            }

            Image(
                painter = painterResource(id = R.drawable.bluetooth_image),
                contentDescription = "Bluetooth Icon",
            )

            Text(
                text = "It's Time to connect to Brightpad Controller",
                modifier = Modifier.padding(top = 40.dp),
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge
            )

            // Only this text sets TextAlign.Center, which matters once the sentence wraps onto a
            // second line.
            Text(
                text = "Please pair your controller and hit the button below.",
                modifier = Modifier.padding(top = 20.dp),
                textAlign = TextAlign.Center,
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium
            )

            // Buttons
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                // openUri throws when no app can handle the link; the catch only prints the
                // message, so the user sees no change on failure.
                Button(
                    onClick = {
                        try {
                            uriHandler.openUri("https://www.brightpad.example/product-category/remotes")
                        } catch (e: Exception) {
                            // Handle the exception if the URI can't be opened
                            println("Error opening URL: https://www.brightpad.example/product-category/remotes - ${e.message}")
                        }
                    }, modifier = Modifier.padding(30.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                ) {
                    Text("Take Me to Brightpads Website", color = Color.White)
                }

                // A new manager is built on every click. getOrDefault(false) makes a failed check
                // count the same as not bonded, so the click then does nothing.
                Button(
                    onClick = {
                        // Create an instance of the BluetoothDeviceManager
                        val bluetoothDeviceManager = BluetoothDeviceManager(context)
                        val isBonded = bluetoothDeviceManager.isRequiredDeviceBonded()
                        if (isBonded.getOrDefault(false)) {
                            // The "dashboard" route must match a destination in the nav graph, and
                            // since no popUpTo is given, this screen stays on the back stack.
                            navController.navigate("dashboard")
                        }
                    }, modifier = Modifier.padding(30.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                ) {
                    Text("Does My Controller Look Paired?", color = Color.White)
                }
            }
        }
    }
}
