/*
 * Pairs an app with its offered actions and its own mutable selections.
 */
package com.zendelix.hubapp.model

data class ControllerApplication(
    val name: String,
    val packageName: String,
    val availableActions: List<OutputAction>,
    val selectedActions: MutableList<SelectedAction> = mutableListOf()
)
