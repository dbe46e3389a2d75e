/*
 * Provides one shared composable lambda that draws a close icon for a settings dialog.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The tint is read from the current MaterialTheme at composition, so it follows theme changes.
 */
internal val closeSettingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Fermer les paramètres",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
