/*
 * Draws the start screen: a Tifinagh headline and the app name above a play button that hands off
 * to the caller, plus buttons that open a settings dialog or an about dialog. Both dialogs are
 * driven by local flags; settings shows the caller's stored preferences and sends each flip back
 * through the toggle callbacks, so the screen itself never writes the store. Each dialog can also
 * be closed by tapping outside it.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.GamePreferences
import com.example.ui.components.SettingsDialog
import com.example.ui.theme.NotoSansTifinagh

@Composable
fun HomeScreen(
    preferences: GamePreferences,
    onPlayClick: () -> Unit,
    onToggleSound: (Boolean) -> Unit,
    onToggleVibration: (Boolean) -> Unit,
    onToggleLatinHelp: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Like the map, these use remember, so an open dialog closes after a configuration change.
    var showSettings by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }

    // Same settings dialog as on the game screen, fed from the same preferences, so the switches
    // agree wherever they were changed.
    if (showSettings) {
        SettingsDialog(
            isSoundEnabled = preferences.isSoundEnabled,
            onToggleSound = onToggleSound,
            isVibrationsEnabled = preferences.isVibrationsEnabled,
            onToggleVibrations = onToggleVibration,
            isLatinHelpEnabled = preferences.isLatinHelpEnabled,
            onToggleLatinHelp = onToggleLatinHelp,
            onDismiss = { showSettings = false }
        )
    }

    // Tapping outside and the close button both just clear the flag.
    if (showAbout) {
        AlertDialog(
            onDismissRequest = { showAbout = false },
            title = ComposableSingletons.aboutTitle,
            text = ComposableSingletons.aboutText,
            confirmButton = {
                TextButton(
                    onClick = { showAbout = false },
                    modifier = Modifier.testTag("button_close_about"),
                    content = ComposableSingletons.closeAboutButtonContent
                )
            }
        )
    }

    // The content column is centred vertically and padded for the system bars after the scaffold's
    // own padding, then by 32 dp on each side.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("home_screen"),
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The headline is Tifinagh text, so it needs the Tifinagh font family to render its
            // glyphs.
            Text(
                text = "ⴰⵡⴰⵍ",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 56.sp,
                fontFamily = NotoSansTifinagh
            )
            Text(
                text = "Awal Tamasheq",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            // The spacer separates the title block from the action buttons, which fill the column
            // width.
            Spacer(modifier = Modifier.height(40.dp))
            // Play only calls onPlayClick; navigation is left to the caller.
            Button(
                onClick = onPlayClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("button_play"),
                content = ComposableSingletons.playButtonContent
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Settings and about only set their flag; the dialog appears on the next recomposition
            // above the content.
            OutlinedButton(
                onClick = { showSettings = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("button_home_settings"),
                content = ComposableSingletons.settingsButtonContent
            )
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedButton(
                onClick = { showAbout = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("button_about"),
                content = ComposableSingletons.aboutButtonContent
            )
        }
    }
}
