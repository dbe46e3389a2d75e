package com.example.ui.game.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.game.WheelTileUi
import com.example.ui.theme.ActiveTileBorder
import com.example.ui.theme.InactiveTileBg
import com.example.ui.theme.InactiveTileBorder
import com.example.ui.theme.NotoSansTifinagh
import com.example.ui.theme.OchreGold
import com.example.ui.theme.OchreSecondary

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Calcule le rayon optimal sans chevauchement entre les tuiles.
 *
 * Chaque tuile occupe un rectangle [tileW × tileH] où tileH inclut
 * la transcription latine si elle est visible. On cherche le plus
 * petit rayon R tel que toutes les tuiles rentrent autour du cercle.
 *
 * @param tileCount          nombre de lettres sur la roue (ramené entre 3 et 12)
 * @param isLatinHelpEnabled true si les transcriptions latines sont affichées
 * @param circleSizeDp       diamètre du cercle d'une tuile
 * @param latinHeightDp      hauteur réservée à la transcription latine
 */
fun calculateWheelRadius(
    tileCount       : Int,
    isLatinHelpEnabled : Boolean,
    circleSizeDp    : Dp = 56.dp,
    latinHeightDp   : Dp = 38.dp    // hauteur du texte latin sous le cercle
): Dp {
    // Counts outside 3..12 are clamped, so an empty or one-letter wheel still gets the radius
    // computed for three tiles.
    val n       = tileCount.coerceIn(3, 12)
    val circle  = circleSizeDp.value
    val tileW   = circle                          // largeur du rectangle
    // The box starts at the top of the circle and hangs downward, so the latin label only extends
    // the tile below its circle, never above.
    val tileH   = circle + (if (isLatinHelpEnabled) latinHeightDp.value else 0f)

    // On cherche R par balayage pas-à-pas de 40dp à 200dp ;
    // dès qu'AUCUNE paire de tuiles ne se chevauche, on a notre rayon.
    for (rInt in 40..200) {
        val R = rInt.toFloat()
        var hasOverlap = false

        outer@ for (i in 0 until n) {
            // Subtracting π/2 puts index 0 at the top; with y pointing down, higher indices go
            // clockwise. LetterWheel uses the same formula, so the layout matches this check.
            val a1  = 2 * PI * i / n - PI / 2
            val cx1 = (R * cos(a1)).toFloat()
            val cy1 = (R * sin(a1)).toFloat()
            val l1  = cx1 - tileW / 2;  val r1b = cx1 + tileW / 2
            val t1  = cy1 - circle / 2; val b1  = t1 + tileH

            for (j in i + 1 until n) {
                val a2  = 2 * PI * j / n - PI / 2
                val cx2 = (R * cos(a2)).toFloat()
                val cy2 = (R * sin(a2)).toFloat()
                val l2  = cx2 - tileW / 2;  val r2b = cx2 + tileW / 2
                val t2  = cy2 - circle / 2; val b2  = t2 + tileH

                val ox = minOf(r1b, r2b) - maxOf(l1, l2)
                val oy = minOf(b1, b2)   - maxOf(t1, t2)
                // Two boxes overlap only when they intersect on both axes. The 0.5 tolerance lets
                // tiles that just touch, or differ by float rounding, count as clear.
                if (ox > 0.5f && oy > 0.5f) { hasOverlap = true; break@outer }
            }
        }

        // Example: 3 tiles, no latin, 56dp circles. At R=40, tiles 1 and 2 are 69.3 apart
        // horizontally, and tiles 0 and 1 are 60 apart vertically, so 40 passes and 42dp is
        // returned.
        if (!hasOverlap) return (rInt + 2).dp  // +2dp de marge de sécurité
    }
    // Repli si aucun rayon du balayage ne convient
    return 130.dp
}

/**
 * Roue de sélection des lettres
 *
 * Gestes :
 *  - Tap simple sur une tuile non sélectionnée → onTileSelect(index)
 *  - Scroll (drag) continu     → chaque tuile survolée est signalée via onTileSelect, dans l'ordre du mouvement
 *  - Relâchement               → déclenche onSubmit()
 *
 * La ligne de trajet est tracée entre les tuiles sélectionnées ET en temps réel
 * entre la dernière tuile sélectionnée et le doigt pendant le drag.
 */
@Composable
fun LetterWheel(
    tiles             : List<WheelTileUi>,
    selectedIndices   : List<Int>,
    isLatinHelpEnabled: Boolean,
    onTileSelect      : (Int) -> Unit,
    onSubmit          : () -> Unit,
    modifier          : Modifier = Modifier
) {
    val circleSizeDp = 56.dp
    val latinHeightDp = if (isLatinHelpEnabled) 14.dp else 0.dp
    val density = LocalDensity.current

    // ── Rayon calculé pour éliminer tout chevauchement ────────────────────────
    val radiusDp    = calculateWheelRadius(tiles.size, isLatinHelpEnabled, circleSizeDp)

    // Taille totale de la zone tactile, assez grande pour contenir la roue
    val wheelWidthDp  = radiusDp * 2 + circleSizeDp + 8.dp
    // Together with the 4dp top offset below, the extra 8dp leaves 4dp of margin above and below
    // the wheel.
    val wheelHeightDp = radiusDp * 2 + circleSizeDp + latinHeightDp + 8.dp

    // Centre géométrique — horizontal centré
    val centerXDp = wheelWidthDp / 2
    // Centre vertical : la tuile du haut est placée à 4dp du bord supérieur
    val centerYDp = circleSizeDp / 2 + radiusDp + 4.dp

    // Pointer positions and Canvas drawing are in pixels, so the geometry is converted once here.
    val circleSizePx = with(density) { circleSizeDp.toPx() }
    val radiusPx     = with(density) { radiusDp.toPx() }
    val centerXPx    = with(density) { centerXDp.toPx() }
    val centerYPx    = with(density) { centerYDp.toPx() }

    // Positions px du centre de chaque tuile sur la roue
    val tilePositions = remember(tiles.size, centerXPx, centerYPx, radiusPx) {
        // Cached only on count and geometry. Changing the letters without changing their count
        // reuses the positions, which depend on nothing else.
        tiles.indices.map { idx ->
            val angle = (2.0 * PI * idx / tiles.size) - (PI / 2.0)
            Offset(
                (centerXPx + radiusPx * cos(angle)).toFloat(),
                (centerYPx + radiusPx * sin(angle)).toFloat()
            )
        }
    }

    // Position actuelle du doigt pendant le drag, null hors drag
    var currentDragPosition by remember { mutableStateOf<Offset?>(null) }

    // ── Layout : 2 couches ────────────────────────────────────────────────────
    //  1. Canvas  — lignes de sélection (visuel pur)
    //  2. Box     — zone tactile unique couvrant toute la roue + les tuiles
    //              (le détecteur de drag vit sur la Box parente des tuiles, pas dans Canvas :
    //              un glissé commencé sur une tuile lui parvient aussi)
    Box(
        modifier = modifier
            .size(wheelWidthDp, wheelHeightDp)
            .pointerInput(tiles.size) {
                // The handler restarts only when the tile count changes. The hit radius is
                // circleSizePx / 1.5, about 37dp for a 56dp circle, so a hit registers up to
                // about 9dp outside the drawn circle.
                detectDragGestures(
                    onDragStart = { startPos ->
                        currentDragPosition = startPos
                        findHitTile(startPos, tilePositions, circleSizePx / 1.5f)
                            .takeIf { it != -1 }
                            ?.let { onTileSelect(it) }
                    },
                    onDragEnd = {
                        currentDragPosition = null
                        onSubmit()
                    },
                    onDragCancel = {
                        currentDragPosition = null
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        currentDragPosition = change.position
                        findHitTile(change.position, tilePositions, circleSizePx / 1.5f)
                            .takeIf { it != -1 }
                            ?.let { onTileSelect(it) }
                    }
                )
            }
    ) {
        // ── Couche 1 : lignes de sélection ───────────────────────────────────
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Lignes entre lettres sélectionnées consécutivement
            if (selectedIndices.size >= 2) {
                for (i in 0 until selectedIndices.size - 1) {
                    val fromIdx = selectedIndices[i]; val toIdx = selectedIndices[i + 1]
                    // Indices that do not match a tile are skipped rather than drawn, so a
                    // selection longer than the current wheel cannot throw.
                    if (fromIdx in tilePositions.indices && toIdx in tilePositions.indices) {
                        drawLine(
                            color       = OchreSecondary, start = tilePositions[fromIdx],
                            end         = tilePositions[toIdx], strokeWidth = 6.dp.toPx(),
                            cap         = StrokeCap.Round
                        )
                    }
                }
            }
            // Ligne provisoire : dernière lettre sélectionnée → doigt en cours de drag
            val dragPos = currentDragPosition
            // The live segment is drawn only during a drag that has already selected at least one
            // tile.
            if (dragPos != null && selectedIndices.isNotEmpty()) {
                val lastIdx = selectedIndices.last()
                if (lastIdx in tilePositions.indices) {
                    drawLine(
                        color       = OchreSecondary.copy(alpha = 0.85f),
                        start       = tilePositions[lastIdx], end = dragPos,
                        strokeWidth = 5.dp.toPx(),
                        cap         = StrokeCap.Round
                    )
                }
            }
        }

        // ── Tuiles : positionnées en absolu par-dessus le Canvas ──────────────
        tiles.forEachIndexed { index, tile ->
            if (index in tilePositions.indices) {
                // Positions are tile centres; shifting by half the circle gives the column's
                // top-left, and the latin label hangs below that.
                val pos = tilePositions[index]
                // Placement en dp depuis l'origine de la Box
                val xDp = with(density) { (pos.x - circleSizePx / 2f).toDp() }
                val yDp = with(density) { (pos.y - circleSizePx / 2f).toDp() }

                WheelTileView(
                    tile              = tile,
                    circleSizeDp      = circleSizeDp,
                    isLatinHelpEnabled = isLatinHelpEnabled,
                    tileCount         = tiles.size,   // pour le nom de test explicite (ex: wheel_tile_column_7_3)
                    onTap             = { onTileSelect(index) },
                    modifier = Modifier.offset(x = xDp, y = yDp)
                )
            }
        }
    }
}

/**
 * Une tuile de lettre sur la roue.
 *
 * @param tileCount Nombre total de lettres sur la roue (pour générer un testTag explicite).
 */
@Composable
private fun WheelTileView(
    tile              : WheelTileUi,
    circleSizeDp      : Dp,
    isLatinHelpEnabled: Boolean,
    tileCount         : Int = 0,
    onTap             : () -> Unit,
    modifier          : Modifier = Modifier
) {
    // A selected tile takes the inactive look, because once selected it can no longer be picked.
    val bgColor by animateColorAsState(
        targetValue   = if (tile.isSelected) InactiveTileBg
        else MaterialTheme.colorScheme.surface,
        animationSpec = tween(150),
        label         = "tile_bg"
    )
    val borderColor = if (tile.isSelected) InactiveTileBorder else ActiveTileBorder
    val textColor   = if (tile.isSelected)
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
    else
        MaterialTheme.colorScheme.onSurface

    val isDarkTheme = isSystemInDarkTheme()

    // Couleur de la transcription latine selon le thème clair ou sombre
    val latinColor  = if (isDarkTheme) OchreGold else Color(0xFF7A4300)

    // The spoken position is one-based (tile.index + 1), unlike the zero-based test tags.
    val contentDesc = buildString {
        append("Lettre ${tile.letter.glyph}, translittération ${tile.letter.sound}, position ${tile.index + 1}")
        if (tile.isSelected) append(", déjà sélectionnée")
    }

    // testTag "wheel_tile_column_{idx}", complété par "wheel_tile_column_{count}_{idx}" si le nombre est connu.
    // Un nœud n'expose qu'un testTag : le second est porté par une Box autour de la colonne.
    val outerModifier = if (tileCount > 0) modifier
        .testTag("wheel_tile_column_${tileCount}_${tile.index}")
    else modifier
    val finalModifier = Modifier.testTag("wheel_tile_column_${tile.index}")

    // Only the circle is clickable, and only while unselected, so a tap cannot add the same letter
    // twice. The drag path does no such check.
    Box(outerModifier) { Column(
        modifier              = finalModifier,
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        // ── Cercle de la lettre ───────────────────────────────────────────────
        Box(
            modifier = Modifier
                .size(circleSizeDp)
                .testTag("letter_tile_${tile.index}")
                .semantics(mergeDescendants = false) {
                    contentDescription = contentDesc
                }
                .clip(CircleShape)
                .background(bgColor)
                .border(2.5.dp, borderColor, CircleShape)
                .clickable(enabled = !tile.isSelected, onClick = onTap),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text       = tile.letter.glyph.toString(),
                color      = textColor,
                fontSize   = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = NotoSansTifinagh,
                modifier   = Modifier.testTag("letter_tile_tifinagh_${tile.index}")
            )
        }

        // ── Transcription latine ──────────────────────────────────────────────
        if (isLatinHelpEnabled) {
            // With the 2dp gap and a 13sp line height, the label adds about 15dp under the 56dp
            // circle at default font scale.
            Spacer(Modifier.height(2.dp))
            Text(
                text       = tile.letter.sound,
                color      = if (tile.isSelected) latinColor.copy(alpha = 0.4f) else latinColor,
                style      = TextStyle(
                    fontSize   = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Default,
                    lineHeight = 13.sp
                ),
                modifier = Modifier.testTag("letter_tile_latin_${tile.index}")
            )
        }
    } }
}

/** Détection du hit : retourne l'index de la tuile sous le point, -1 si aucune */
private fun findHitTile(
    pointerPos   : Offset,
    tilePositions: List<Offset>,
    hitRadius    : Float      // rayon en px autour du centre de tuile
): Int {
    // When hit areas overlap, the lowest index wins.
    for (i in tilePositions.indices) {
        val dx = pointerPos.x - tilePositions[i].x
        val dy = pointerPos.y - tilePositions[i].y
        if (kotlin.math.sqrt(dx * dx + dy * dy) <= hitRadius) return i
    }
    // -1 means no tile; callers drop it with takeIf before calling onTileSelect.
    return -1
}
