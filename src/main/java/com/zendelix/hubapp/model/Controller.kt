/*
 * Lists the controller models, each mapped by getName to a display name.
 */
package com.zendelix.hubapp.model

enum class Controller {
    LEGEND,
    SLIM,
    SLIM_CONNECT,
    STANDARD,
    GENERIC_DEVICE,
    HUGEROCK_X70,
    HUGEROCK_X72;

    /**
     * As an exhaustive when, adding a constant requires adding its name here.
     */
    fun getName(): String = when (this) {
        LEGEND -> "Multiswitch Legend"
        SLIM -> "Multiswitch Slim"
        SLIM_CONNECT -> "Multiswitch Slim Connect"
        STANDARD -> "Multiswitch Standard v3"
        GENERIC_DEVICE -> "Generic Device"
        HUGEROCK_X70 -> "Hugerock X70"
        HUGEROCK_X72 -> "Hugerock X72"
    }
}
