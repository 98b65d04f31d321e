package com.zendelix.hubapp.model

// An action bound to a trigger in one application's mapping.
data class SelectedAction(
    val trigger: InputTrigger,
    val action: OutputAction
)
