/*
 * Picks a Material 3 colour scheme and wraps the content in MaterialTheme with that scheme and the
 * app typography. With dynamicColor set on Android 12 or later, the scheme comes from the system
 * wallpaper palette. Otherwise one of two fixed sand-and-indigo schemes is used, chosen by
 * darkTheme, which defaults to the system setting.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Roles not set here keep darkColorScheme's defaults, and outline reuses the light palette's
 * ochre.
 */
private val DarkColorScheme = darkColorScheme(
    primary = IndigoLight,
    onPrimary = DesertNightBg,
    primaryContainer = IndigoTouareg,
    onPrimaryContainer = LightText,
    secondary = OchreGold,
    onSecondary = DesertNightBg,
    background = DesertNightBg,
    onBackground = LightText,
    surface = DesertNightSurface,
    onSurface = LightText,
    surfaceVariant = Color(0xFF282E3E),
    onSurfaceVariant = Color(0xFFDDD3C1),
    outline = OchreSecondary
)

private val LightColorScheme = lightColorScheme(
    primary = IndigoTouareg,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE2F5),
    onPrimaryContainer = IndigoTouaregDark,
    secondary = OchreSecondary,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFBE4CB),
    onSecondaryContainer = Color(0xFF5A3105),
    background = SandBackground,
    onBackground = DarkText,
    surface = SandSurface,
    onSurface = DarkText,
    surfaceVariant = Color(0xFFEADBC2),
    onSurfaceVariant = Color(0xFF4A4235),
    outline = OchreSecondary
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both tests must pass because the dynamic scheme functions need API 31, so on older
        // devices a true dynamicColor falls through to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Typography is the shared set from Type.kt and is the same in light and dark themes.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
