package com.zendelix.hubapp.model

// The button numbers pressed together, and how they are pressed.
data class InputTrigger(
    val pressedButtons: List<Int>,
    val pressType: PressType
)
