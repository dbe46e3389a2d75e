/*
 * Holds one settings-icon composable lambda as a stored value, so every caller shares the same
 * lambda instance; its tint follows the current MaterialTheme's onSurfaceVariant colour.
 */
package com.example.ui.map

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLevelMapScreen {
    // Icône des paramètres de jeu
    internal val gameSettingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Paramètres de jeu",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
