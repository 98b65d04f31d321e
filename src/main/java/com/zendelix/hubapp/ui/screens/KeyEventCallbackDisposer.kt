package com.zendelix.hubapp.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.zendelix.hubapp.MainActivity

// Clears the activity's key event callback when the effect is disposed
class KeyEventCallbackDisposer(private val act: MainActivity?) : DisposableEffectResult {
    /**
     * Setting null stops the activity from sending keys to a disposed screen.
     */
    override fun dispose() {
        act?.setKeyEventCallback(null)
    }
}
