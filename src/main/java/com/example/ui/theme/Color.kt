/*
 * Defines the app's fixed ARGB colour constants in a light and a dark palette; the colour schemes
 * in Theme.kt draw their roles from them.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Light Theme Colors
val SandBackground = Color(0xFFF5E6C8)
/**
 * Tile colours belong to neither colour scheme, so changing them leaves MaterialTheme's colours
 * untouched.
 */
val InactiveTileBg = Color(0xFFE5D5B5)
val InactiveTileBorder = Color(0xFFC4B28E)
val SandSurface = Color(0xFFFDF7EC)
val IndigoTouareg      = Color(0xFF2C3E70)


val   ActiveTileBorder   = Color(0xFFB56A1E)
val IndigoTouaregDark  = Color(0xFF1B2748)
val OchreSecondary     = Color(0xFFC87C2E)
val OchreLight         = Color(0xFFE29A4D)
val PalmGreenSuccess   = Color(0xFF2E7D32)

// Dark Theme Colors
val DesertNightBg      = Color(0xFF141720)
val DesertNightSurface = Color(0xFF1F2432)
val IndigoLight        = Color(0xFF90A4E0)
val OchreGold          = Color(0xFFE5A152)
/**
 * Despite its name, DarkText is the light scheme's onBackground and onSurface colour, and
 * LightText serves the same roles in the dark scheme.
 */
val DarkText           = Color(0xFF1E1B18)
val LightText = Color(0xFFF8F5EE) // Crème sable pour le texte
