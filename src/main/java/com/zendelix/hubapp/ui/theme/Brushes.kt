package com.zendelix.hubapp.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Screen background: dark grey to black.
val bgVerticalGradient = Brush.verticalGradient(listOf(Color(0xFF3A3A3A), Color(0xFF000000)))

// Dropdowns and headers: light silver, dark text stays readable on it.
val silverGradient = Brush.verticalGradient(listOf(Color(0xFFF0F0F0), Color(0xFFB8B8B8)))

// A pressed dropdown row.
val darkRedGradient = Brush.verticalGradient(listOf(Color(0xFF8B0000), Color(0xFF4B0000)))
