/*
 * Renders a modal settings dialog with three labelled switches and a close button in its title
 * row. The dialog holds no state of its own: each switch shows the Boolean it is given and reports
 * flips through its callback, and both the close button and a tap outside call onDismiss, so the
 * caller decides when to stop showing it. No confirm action is offered.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the three stored settings; each switch hands its new value to its callback, which writes
 * the store. The shown values come from the caller, so they follow the store.
 */
@Composable
fun SettingsDialog(
    isSoundEnabled: Boolean,
    onToggleSound: (Boolean) -> Unit,
    isVibrationsEnabled: Boolean,
    onToggleVibrations: (Boolean) -> Unit,
    isLatinHelpEnabled: Boolean,
    onToggleLatinHelp: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // Test tags on the dialog, the close button and each switch let UI tests find them without
    // relying on the French labels.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("settings_dialog"),
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "Paramètres", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("button_close_settings"),
                    content = closeSettingsIcon
                )
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each row reports the requested value without flipping anything itself, so if the
                // caller ignores the callback the switch stays where it was.
                SettingSwitchRow("Sons", isSoundEnabled, onToggleSound, "switch_sound")
                SettingSwitchRow("Vibrations", isVibrationsEnabled, onToggleVibrations, "switch_vibrations")
                SettingSwitchRow("Aide latine", isLatinHelpEnabled, onToggleLatinHelp, "switch_latin_help")
            }
        },
        confirmButton = {}
    )
}

@Composable
private fun SettingSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    tag: String
) {
    // Label and switch sit at opposite ends of the full-width row, so the switches line up on the
    // right whatever the label length.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag(tag)
        )
    }
}
