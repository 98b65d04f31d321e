/*
 * Renders a dialog card body with a centred message above a single confirm button whose label
 * turns red while held. The button's press state flows from a remembered interaction source into
 * the label, and a tap calls the supplied onConfirm callback.
 */
package com.zendelix.hubapp.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The card's content: a card's content lambda invokes it with its ColumnScope.
 */
internal class ModalDialogCardContent(
    val message: String,
    val onConfirm: () -> Unit,
) {

    /**
     * As an operator, an instance is called like a function, for example content(this) from inside
     * the card's column lambda.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {

        // SpaceBetween with fillMaxSize puts the message at the top and the button at the bottom
        // of whatever height the card gives.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.headlineLarge,
                color = Color.White,
                textAlign = TextAlign.Center
            )

            // Remembered so the same source survives recomposition; a new source on each pass
            // would lose a press already in progress.
            val confirmButtonInteractionSource = remember {
                MutableInteractionSource()
            }
            // Becomes true when a press starts and false on release or cancel, and each change
            // recomposes the label.
            val isConfirmButtonPressed
                    by confirmButtonInteractionSource.collectIsPressedAsState()

            // The transparent container makes the label colour the only visible sign of a press.
            Button(
                modifier = Modifier.padding(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                onClick = onConfirm,
                interactionSource = confirmButtonInteractionSource
            ) {
                ModalDialogButtonLabel(isButtonPressed = isConfirmButtonPressed)
            }
        }
    }
}

// The confirm button's word, red while pressed.
@Composable
private fun ModalDialogButtonLabel(isButtonPressed: Boolean) {
    Text(
        text = "OK",
        style = MaterialTheme.typography.titleLarge,
        color = if (isButtonPressed) Color(0xFFFF5252) else Color.White
    )
}
