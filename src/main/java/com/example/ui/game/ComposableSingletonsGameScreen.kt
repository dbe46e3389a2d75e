/*
 * Holds shared composable lambdas for the game screen: two standalone icons, for going back to the
 * map and opening settings, and two RowScope contents for the shuffle and clear buttons. Each
 * lambda is a top-level value, created once, and can be passed to any composable slot parameter of
 * matching type.
 */
package com.example.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val backToMapIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Retour à la carte",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * The explicit 20.dp size draws this icon smaller than the Material3 Icon default of 24.dp.
 */
internal val gameSettingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "Paramètres de jeu",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The RowScope receiver means this content must go in a Row-based slot such as a Button's content,
 * with the spacer separating icon and label.
 */
internal val shuffleButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Shuffle,
        contentDescription = "Mélanger les lettres"
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Mélanger")
}

/**
 * Uses a 6.dp gap where the shuffle content uses 8.dp.
 */
internal val clearButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Tout effacer"
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Effacer")
}
