package com.zendelix.hubapp.ui.screens

// defines a header cell
data class Header(
    val text: String
) : Cell(
) {
    /**
     * False marks this cell as a header, not data.
     */
    override fun isData(): Boolean = false
}
