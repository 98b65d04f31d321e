package com.zendelix.hubapp.ui.screens

// Base type for a grid cell; isData() tells content cells apart.
abstract class Cell {
    /**
     * Each subclass must decide; there is no default.
     */
    abstract fun isData(): Boolean
}
