package com.zendelix.hubapp.ui.state

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zendelix.hubapp.MainActivity
import com.zendelix.hubapp.config.ConfigurationManager

/**
 * App-wide state that the screens observe: whether the buttons switch is on.
 */
object AppState {
    var areButtonsEnabled by mutableStateOf(false)
        private set

    // Shows a stored value without saving or applying it again.
    fun loadButtonsEnabled(enabled: Boolean) {
        areButtonsEnabled = enabled
    }

    // Stores the flag in the configuration and applies the key maps with it.
    fun setButtonsEnabled(context: Context, enabled: Boolean) {
        areButtonsEnabled = enabled
        val activity = context as? MainActivity
        if (activity != null) {
            activity.setButtonsEnabled(context, enabled)
        } else {
            ConfigurationManager.setButtonsEnabled(context, enabled)
        }
    }
}
