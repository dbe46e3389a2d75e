/*
 * Draws the bar that shows the letters composed so far, with a submit button on the left and an
 * undo button on the right. The caller owns the composition text and its Latin transliteration,
 * and gets the onSubmit and onUndo callbacks. Changing shakeTrigger to a new positive value plays
 * a short horizontal shake, for example to signal a rejected submission. The bar keeps the same
 * shape whether or not it is empty; only its contents and enabled states change.
 */
package com.example.ui.game.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.NotoSansTifinagh
import kotlin.math.roundToInt

@Composable
fun CompositionBar(
    composition: String,
    latinTransliteration: String,
    isLatinHelpEnabled: Boolean,
    shakeTrigger: Long,
    onUndo: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Horizontal offset in pixels, not dp, since the offset lambda rounds it straight into an
    // IntOffset. It is remembered so a recomposition does not reset a running shake.
    val shakeOffset = remember { Animatable(0f) }

    // Keyed on shakeTrigger, so only a changed value restarts the effect and cancels any shake
    // still running. Passing the same value twice does not shake a second time, so callers need a
    // fresh value for each shake.
    LaunchedEffect(shakeTrigger) {
        // Zero is treated as "never shaken", so the first composition with the default value stays
        // still.
        if (shakeTrigger > 0L) {
            shakeOffset.animateTo(
                targetValue = 0f,
                animationSpec = keyframes {
                    // The swing shrinks from 20 to 15 to 8 pixels and flips sign every 50 ms. For
                    // example, at 100 ms the bar sits 20 px to the right.
                    durationMillis = 350
                    0f at 0
                    -20f at 50
                    20f at 100
                    -15f at 150
                    15f at 200
                    -8f at 250
                    8f at 300
                    // Ends at 0f to match targetValue, so the bar settles where it started.
                    0f at 350
                }
            )
        }
    }

    // The offset comes after the outer padding but before clip and background, so the whole
    // rounded pill moves as one. Tapping anywhere on the bar submits, but only while the
    // composition is non-empty, the same rule the submit button uses.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 4.dp)
            .offset { IntOffset(shakeOffset.value.roundToInt(), 0) }
            .testTag("composition_bar")
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f))
            .clickable(enabled = composition.isNotEmpty(), onClick = onSubmit)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Validate button on left (disabled when composition is empty)
            IconButton(
                onClick = onSubmit,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("button_submit"),
                enabled = composition.isNotEmpty()
            ) {
                // When the composition is empty, the icon is left out but the 48 dp button stays.
                // This keeps the centre column the same width in both states.
                if (composition.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Valider",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // Center column for Tifinagh + Latin text
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With an empty composition, a faint ellipsis is shown instead. The column's 52 dp
                // minimum height keeps the bar from shrinking when only the ellipsis shows.
                if (composition.isNotEmpty()) {
                    Text(
                        text = composition,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = NotoSansTifinagh
                    )

                    // The Latin line needs both the help setting and a non-empty transliteration.
                    // If either is missing, only the composed letters appear.
                    if (isLatinHelpEnabled && latinTransliteration.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = latinTransliteration,
                            modifier = Modifier.testTag("composition_latin_text"),
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                } else {
                    // Show placeholder ellipsis when empty
                    Text(
                        text = "…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                        fontSize = 28.sp,
                        fontFamily = NotoSansTifinagh
                    )
                }
            }

            // Undo button on right (disabled when composition is empty)
            IconButton(
                onClick = onUndo,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("button_undo"),
                enabled = composition.isNotEmpty()
            ) {
                // Same rule as the submit icon: hidden when empty so the row layout stays
                // symmetric.
                if (composition.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Backspace,
                        contentDescription = "Effacer la dernière lettre",
                        tint = MaterialTheme.colorScheme.secondary
                    )
                }
            }
        }
    }
}
