/*
 * Lists the ways a button can be pressed; the setup screen's "Hold" label maps to LONG.
 */
package com.zendelix.hubapp.model

enum class PressType {
    SINGLE,
    DOUBLE,
    LONG
}
