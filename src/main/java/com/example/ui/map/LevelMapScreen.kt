/*
 * Draws the level map: a top bar with the coin count and a settings button, then a five-column
 * lazy grid in which each chapter gets a full-width header followed by its level tiles.
 * LevelMapScreen reads every piece of progress from GamePreferences: the completed set, the star
 * map, currentLevelId and coins. It works out each tile's locked, completed and star state and
 * hands those plain values down to LevelNodeTile and ChapterHeader. A local flag opens
 * SettingsDialog, which gets the current preference values, and the three toggle callbacks are
 * passed through to it unchanged. A tile tap reports only the level id, through onSelectLevel.
 */
package com.example.ui.map

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.GamePreferences
import com.example.domain.model.LevelConfig
import com.example.ui.components.SettingsDialog
import com.example.ui.theme.NotoSansTifinagh
import com.example.ui.theme.OchreSecondary
import com.example.ui.theme.PalmGreenSuccess

/**
 * Every value shown comes from the levels list and preferences on each recomposition, so the
 * caller must supply new values for the map to change.
 */
@Composable
fun LevelMapScreen(
    levels: List<LevelConfig>,
    preferences: GamePreferences,
    onSelectLevel: (Int) -> Unit,
    onToggleSound: (Boolean) -> Unit = {},
    onToggleVibrations: (Boolean) -> Unit = {},
    onToggleLatinHelp: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // remember keeps this flag across recompositions but not across activity recreation, so an
    // open settings dialog closes after a configuration change.
    var showSettings by remember { mutableStateOf(false) }

    // The dialog is composed only while the flag is true, and its onDismiss is the only place here
    // that clears it.
    if (showSettings) {
        SettingsDialog(
            isSoundEnabled = preferences.isSoundEnabled,
            onToggleSound = onToggleSound,
            isVibrationsEnabled = preferences.isVibrationsEnabled,
            onToggleVibrations = onToggleVibrations,
            isLatinHelpEnabled = preferences.isLatinHelpEnabled,
            onToggleLatinHelp = onToggleLatinHelp,
            onDismiss = { showSettings = false }
        )
    }

    // The Column below adds status and navigation bar padding on top of the Scaffold's
    // innerPadding, so the content is inset by both.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("level_map_screen"),
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // Top bar: coins + settings
            MapTopBar(
                coins = preferences.coins,
                onOpenSettings = { showSettings = true }
            )

            // Level grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // groupBy keeps chapters in the order their first level appears and keeps list
                // order inside each group, so chapters are not sorted by id. For example, levels
                // in chapters [2, 1, 2] show chapter 2's header with both of its levels, then
                // chapter 1.
                val groupedByChapter = levels.groupBy { it.chapterId }
                // The title is taken from the chapter's first level, and the generated "CHAPITRE
                // n" text is used only when that lookup yields null.
                groupedByChapter.forEach { (chapterId, chapterLevels) ->
                    val chapterTitle = chapterLevels.firstOrNull()?.chapterTitle
                        ?: "CHAPITRE $chapterId"

                    // Spanning all 5 columns gives the header a row of its own, so each chapter's
                    // tiles start at the first column. For example, a 7-level chapter fills one
                    // row of 5, leaves 2 tiles on the next row, and the following header starts a
                    // new row.
                    item(span = { GridItemSpan(5) }) {
                        // This count runs inside the item content, so it is recomputed whenever
                        // the header composes, against the same completedLevels set the tiles
                        // read.
                        val completedInChapter = chapterLevels.count { preferences.completedLevels.contains(it.id) }
                        ChapterHeader(
                            chapterId = chapterId,
                            title = chapterTitle,
                            completedCount = completedInChapter,
                            totalCount = chapterLevels.size
                        )
                    }

                    // No key is given, so tiles are identified by their position within this
                    // chapter's run of items rather than by level id.
                    items(chapterLevels.size) { idx ->
                        val level = chapterLevels[idx]
                        // Completion and unlock are worked out separately, so a level can be
                        // completed without being unlocked. LevelNodeTile decides how that
                        // combination is shown.
                        val isCompleted = preferences.completedLevels.contains(level.id)
                        // Unlocking is a numeric comparison of ids. For example, currentLevelId 7
                        // unlocks every level whose id is 7 or lower, so ids must rise in play
                        // order.
                        val isUnlocked = preferences.currentLevelId >= level.id
                        // Stars are read only for completed levels, and a completed level with no
                        // entry in levelStars gets 0. That makes its tile show just the number
                        // with no star row.
                        val stars = if (isCompleted) preferences.levelStars[level.id] ?: 0 else 0

                        LevelNodeTile(
                            level = level,
                            isUnlocked = isUnlocked,
                            isCompleted = isCompleted,
                            stars = stars,
                            onClick = { onSelectLevel(level.id) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The left side shows the two titles and the right side the coin counter and settings button.
 * SpaceBetween pushes the two groups to opposite edges.
 */
@Composable
private fun MapTopBar(
    coins: Int,
    onOpenSettings: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This text uses the NotoSansTifinagh family so its script renders with a font that
            // covers it.
            Text(
                text = "ⵜⵉⵔⴰ",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = NotoSansTifinagh
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Carte des Niveaux",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The coin counter is a pill made by clipping to a rounded shape before filling a 20%
            // ochre background. Padding comes last so it sits inside the coloured area.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(OchreSecondary.copy(alpha = 0.2f))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Star,
                    contentDescription = "Pièces",
                    modifier = Modifier.size(18.dp),
                    tint = OchreSecondary
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(coins.toString(), color = OchreSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.width(6.dp))
            // 48dp matches the Material minimum touch target, so the settings icon stays easy to
            // tap.
            IconButton(
                onClick = onOpenSettings,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("button_settings")
            ) {
                Icon(Icons.Default.Settings, contentDescription = "Paramètres")
            }
        }
    }
}

/**
 * The header shows the chapter number, its title and a completed/total counter on one card. The
 * counts are computed by the caller.
 */
@Composable
private fun ChapterHeader(chapterId: Int, title: String, completedCount: Int, totalCount: Int) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "Chapitre $chapterId",
                    color = OchreSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The counter turns green only when every level is done. For example, 4 / 4 is green
            // and 3 / 4 uses onSurfaceVariant.
            Text(
                text = "$completedCount / $totalCount",
                color = if (completedCount == totalCount) PalmGreenSuccess else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * The tile shows the lock, the id or the id with stars, based only on the flags passed in. It does
 * no preference lookups itself.
 */
@Composable
private fun LevelNodeTile(
    level: LevelConfig,
    isUnlocked: Boolean,
    isCompleted: Boolean,
    stars: Int,
    onClick: () -> Unit
) {
    // Completed is tested first, so a completed tile takes the surface colour whether or not it is
    // unlocked. Only locked, uncompleted tiles get the faded surfaceVariant.
    val tileContainerColor = when {
        isCompleted -> MaterialTheme.colorScheme.surface
        isUnlocked -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    }

    val tileBorderColor = when {
        isCompleted -> PalmGreenSuccess
        isUnlocked -> MaterialTheme.colorScheme.primary
        else -> Color.Transparent
    }

    // Tags are built from the level id, so tests can find a tile by id, and two levels sharing an
    // id would share a tag.
    val testTag = "level_${level.id}"
    // Locked is tested before completed. A completed level whose id is above currentLevelId is
    // announced as locked and shows the lock icon, even though its colours below come from the
    // completed branch.
    val levelDesc = when {
        !isUnlocked -> "Niveau ${level.id} verrouillé"
        isCompleted -> "Niveau ${level.id} complété, $stars étoiles obtenues"
        else -> "Niveau ${level.id} disponible"
    }

    // testTag and semantics come before clip, so they apply to the whole 56dp box. The border is
    // drawn after the background, so it sits on top of the fill. clickable comes after clip, so
    // its ripple is clipped to the rounded corners. Its enabled flag makes locked tiles ignore
    // taps while still being shown.
    Box(
        modifier = Modifier
            .size(56.dp)
            .testTag(testTag)
            .semantics { contentDescription = levelDesc }
            .clip(RoundedCornerShape(14.dp))
            .background(tileContainerColor)
            .border(2.dp, tileBorderColor, RoundedCornerShape(14.dp))
            .clickable(enabled = isUnlocked, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Locked tiles show only the lock icon, hiding the id and any stars, to match the
            // locked description above.
            if (!isUnlocked) {
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = "Niveau verrouillé",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Gray
                )
            } else {
                Text(
                    text = level.id.toString(),
                    color = if (isCompleted) PalmGreenSuccess else MaterialTheme.colorScheme.primary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // The star row appears only when there is at least one star. With three stars the
                // 10dp icons take 30dp, which fits inside the 56dp tile.
                if (isCompleted && stars > 0) {
                    Row(verticalAlignment = Alignment.Top) {
                        repeat(stars) {
                            // The icons have no content description because the tile's semantics
                            // text already states the star count.
                            Icon(
                                Icons.Default.Star,
                                contentDescription = null,
                                modifier = Modifier.size(10.dp),
                                tint = OchreSecondary
                            )
                        }
                    }
                }
            }
        }
    }
}
