package com.zendelix.hubapp.ui.screens

// Data model for an app tile.
data class AppInfo(
    val displayName: String,
    val packageName: String,
    val iconResId: Int,
    val isUnderConstruction: Boolean = false,
    val isFirst: Boolean = false
) : Cell() {
    /**
     * App tiles always count as data cells.
     */
    override fun isData(): Boolean = true
}
