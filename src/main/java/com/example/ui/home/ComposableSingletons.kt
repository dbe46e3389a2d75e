/*
 * Supplies fixed composable lambdas for the contents of three icon-and-label buttons, a bold
 * text-only close label, and an about heading and body. Each lambda is built once as a property of
 * the object, so a caller passes the same instance on every recomposition instead of a fresh one.
 * The button lambdas take a RowScope receiver, so they are laid out in the row that the caller's
 * button provides; the heading and body take no receiver. Every icon has a null content
 * description, so screen readers skip it and the label beside it carries the meaning. The play
 * content is larger (28 dp icon, 8 dp gap, 20 sp text) than the settings and about contents (18
 * dp, 6 dp, 14 sp), so it stands out as the main action. No state is shared and the call order
 * does not matter.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Singleton composable lambdas for HomeScreen.
 */
internal object ComposableSingletons {
    // ── Play button ───────────────────────────────────────────────────────
    /** Content of the "Jouer" button. */
    val playButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Jouer",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Default
        )
    }

    // ── Settings button ───────────────────────────────────────────────────
    /** Content of the settings outlined button. */
    val settingsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Paramètres",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default
        )
    }

    // ── About button ──────────────────────────────────────────────────────
    /** Content of the "À propos" outlined button. */
    val aboutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "À propos",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default
        )
    }

    // ── Close button ──────────────────────────────────────────────────────
    /** Content of the "Fermer" text button. */
    val closeAboutButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Fermer",
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Default
        )
    }

    // ── About title ───────────────────────────────────────────────────────
    /** About heading. */
    val aboutTitle: @Composable () -> Unit = {
        Text(
            text = "À propos d'Awal Tamasheq",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Default
        )
    }

    // ── About text body ───────────────────────────────────────────────────
    /** About body copy. */
    val aboutText: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The first paragraph is semibold at 14 sp, while the three after it are regular at 13
            // sp, so it reads as a header line. The column's spacedBy places 8 dp only between
            // children, never before the first or after the last.
            Text(
                text = "Awal Tamasheq — Version 1.0.0",
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Default
            )
            // States the lexicographic sources in a fixed string, so changing the credit means
            // editing this text.
            Text(
                text = "Sources lexicographiques : Dictionnaire touareg-français (Karl-G. Prasse, Jeffrey Heath).",
                fontSize = 13.sp,
                fontFamily = FontFamily.Default
            )
            // Gives the licence attribution for the bundled font; like the other paragraphs, it is
            // a plain literal with no formatting arguments.
            Text(
                text = "Police Noto Sans Tifinagh sous licence SIL Open Font License (OFL).",
                fontSize = 13.sp,
                fontFamily = FontFamily.Default
            )
            // The closing paragraph describes the application as fully offline; with
            // Alignment.Start, every paragraph lines up on the column's start edge.
            Text(
                text = "Application 100% hors-ligne, conçue pour la valorisation du patrimoine linguistique touareg.",
                fontSize = 13.sp,
                fontFamily = FontFamily.Default
            )
        }
    }
}
