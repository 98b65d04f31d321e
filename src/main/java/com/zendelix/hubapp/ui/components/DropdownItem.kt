package com.zendelix.hubapp.ui.components

import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.ControllerApplication

/**
 * Sealed class representing either a [Controller] for controllers
 * or a [ControllerApplication] for applications. This helps DropdownMenu handle both types.
 */
sealed class DropdownItem {
    /**
     * The menu label is passed in separately, not read from the wrapped model.
     */
    abstract val text: String

    data class ControllerItem(
        override val text: String,
        val device: Controller
    ) : DropdownItem()

    /**
     * Data class equality compares text and application together.
     */
    data class ApplicationItem(
        override val text: String,
        val application: ControllerApplication
    ) : DropdownItem()
}
