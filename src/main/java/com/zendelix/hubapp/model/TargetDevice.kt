package com.zendelix.hubapp.model

// Which input device a key map's trigger listens to.
enum class TargetDevice {
    THIS_DEVICE,
    ANY_DEVICE,
    ZENDELIX_GEAR
}
