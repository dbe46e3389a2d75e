/*
 * Hosts one game level: it collects the view model's state, draws target words, hint buttons, the
 * composition bar, the letter wheel and the shuffle and clear buttons, and forwards each user
 * action to the view model. Submitting runs through one local lambda shared by the bar and the
 * wheel, which compares state before and after the call to pick a sound and vibration. Stored
 * preferences arrive from the caller and only flow down, while settings changes go back out
 * through the toggle callbacks. A snackbar reports view model messages, and a completion dialog
 * appears whenever the state says the level is done.
 */
package com.example.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.GamePreferences
import com.example.domain.model.TamasheqWord
import com.example.ui.components.SettingsDialog
import com.example.ui.game.components.CompositionBar
import com.example.ui.game.components.LetterWheel
import com.example.ui.theme.NotoSansTifinagh
import com.example.ui.theme.OchreSecondary
import com.example.ui.theme.PalmGreenSuccess
import com.example.ui.util.GameSoundManager

@Composable
fun GameScreen(
    viewModel: GameViewModel,
    onBackClick: () -> Unit,
    preferences: GamePreferences,
    onToggleSound: (Boolean) -> Unit,
    onToggleVibration: (Boolean) -> Unit,
    onToggleLatinHelp: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Every new state recomposes the screen; the submit lambda reads uiState.value directly
    // instead, because it needs the values right before and right after its call.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered so the same tone generator and vibrator are reused across recompositions; the
    // context is read only on first composition.
    val soundManager = remember { GameSoundManager(context) }
    // Keyed on the remembered manager, which never changes, so its cleanup runs only when the
    // screen leaves the composition.
    DisposableEffect(soundManager) { GameScreenOnDisposeEffect(soundManager) }

    // Dialog visibility is local UI state and is not part of the view model's state.
    var showSettings by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Each message is shown once, then cleared so the same text can be shown again later.
    LaunchedEffect(state.messageToast) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
        // cleared only after it was shown; a null message does nothing.
        state.messageToast?.let { message ->
            snackbarHostState.showSnackbar(message)
            // Clearing turns the key back to null, which restarts the effect with nothing to show;
            // if a new message arrives while one is shown, the key change cancels this coroutine
            // before it reaches the clear.
            viewModel.clearMessageToast()
        }
    }

    // The view model updates its state synchronously, so comparing it before and after a submit
    // tells which event happened. The wheel keeps its drag handler across recompositions, so the
    // settings are read through an updated state.
    val currentPreferences by rememberUpdatedState(preferences)
    // The flags are read at submit time, so a change made in the settings dialog applies to the
    // very next submit.
    val submit: () -> Unit = {
        val before = viewModel.uiState.value
        viewModel.submitComposition()
        val after = viewModel.uiState.value
        val sound = currentPreferences.isSoundEnabled
        val vibrations = currentPreferences.isVibrationsEnabled
        if (before.currentComposition.isNotBlank()) {
            // Level completion is checked first, so the word that finishes a level plays only the
            // completion feedback. Example: solved ids grow from 2 to 3 and isLevelCompleted turns
            // true, so playLevelComplete runs and playWordFound does not. A bonus word raises
            // bonusCount instead; anything else, including an already found word, counts as
            // rejected. A blank composition before the call plays nothing.
            when {
                after.isLevelCompleted && !before.isLevelCompleted ->
                    soundManager.playLevelComplete(sound, vibrations)
                after.solvedWordIds.size > before.solvedWordIds.size || after.bonusCount > before.bonusCount ->
                    soundManager.playWordFound(sound, vibrations)
                else -> soundManager.playWordRejected(sound, vibrations)
            }
        }
    }

    // The dialog shows the caller's preferences, so a switch moves only once a toggle callback has
    // written the store and new preferences come back down.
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

    // Shown for as long as the state marks the level completed; the buttons hand off to the view
    // model or leave the screen, and the dialog goes away only when the state changes.
    if (state.isLevelCompleted) {
        LevelCompleteDialog(
            stars = state.starsEarned,
            coinsEarned = state.coinsEarnedInLevel,
            onNextLevel = { viewModel.goToNextLevel() },
            onReplay = { viewModel.replayCurrentLevel() },
            onBackToMap = onBackClick
        )
    }

    // The column scrolls vertically so long word lists or small screens still reach the wheel and
    // bottom buttons; the snackbar host sits in the scaffold so messages float above the content.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("game_screen"),
        containerColor = MaterialTheme.colorScheme.background,
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GameTopBar(
                levelId = state.currentLevelId,
                chapterTitle = state.chapterTitle,
                coins = state.playerCoins,
                onBackClick = onBackClick,
                onOpenSettings = { showSettings = true }
            )

            Column(
                modifier = Modifier.padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each row gets its solved flag, revealed positions and translation flag from the
                // state, looked up by word id.
                state.targetWords.forEach { word ->
                    TargetWordRow(
                        word = word,
                        isSolved = state.isWordSolved(word),
                        revealedIndices = state.getRevealedIndices(word.id),
                        isTranslationRevealed = state.isTranslationRevealed(word.id),
                        isLatinHelpEnabled = preferences.isLatinHelpEnabled
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the same bonusCount that the submit lambda compares to detect a bonus
                // find.
                Text(
                    text = "Mots bonus : ${state.bonusCount}",
                    modifier = Modifier.testTag("bonus_count"),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 13.sp
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each hint button only forwards the tap; whether a hint is applied is up to
                    // the view model, and the cost label follows the state.
                    HintButton("Lettre", state.letterHintCost, "button_hint_letter") { viewModel.useHintLetter() }
                    HintButton("Traduction", state.translationHintCost, "button_hint_translation") {
                        viewModel.useHintTranslation()
                    }
                }
            }
            // The bonus message line takes no space when the state holds no message.
            state.lastBonusMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .testTag("bonus_message"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }

            // Bar and wheel share the same submit lambda, so submitting from either gives the same
            // feedback; undo goes straight to the view model without sound.
            CompositionBar(
                composition = state.currentComposition,
                latinTransliteration = state.currentLatin,
                isLatinHelpEnabled = preferences.isLatinHelpEnabled,
                shakeTrigger = state.shakeTrigger,
                onUndo = { viewModel.undoLastLetter() },
                onSubmit = submit
            )

            // Highlights follow state.selectedIndices; taps are forwarded as tile indices and the
            // view model decides the selection.
            LetterWheel(
                tiles = state.wheelTiles,
                selectedIndices = state.selectedIndices,
                isLatinHelpEnabled = preferences.isLatinHelpEnabled,
                onTileSelect = { viewModel.selectTile(it) },
                onSubmit = submit,
                modifier = Modifier.padding(vertical = 8.dp)
            )

            Row(
                modifier = Modifier.padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Shuffle and clear only forward to the view model; neither plays any sound.
                OutlinedButton(
                    onClick = { viewModel.shuffleWheel() },
                    modifier = Modifier.testTag("button_shuffle"),
                    content = shuffleButtonContent
                )
                OutlinedButton(
                    onClick = { viewModel.clearComposition() },
                    modifier = Modifier.testTag("button_clear"),
                    content = clearButtonContent
                )
            }
        }
    }
}

/**
 * Shows the back arrow, the level number with its chapter title, and the coin balance beside the
 * settings button; it only reads values and forwards the two taps.
 */
@Composable
private fun GameTopBar(
    levelId: Int,
    chapterTitle: String,
    coins: Int,
    onBackClick: () -> Unit,
    onOpenSettings: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackClick, modifier = Modifier.testTag("button_back"), content = backToMapIcon)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "Niveau $levelId",
                modifier = Modifier.testTag("game_level_title"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(text = chapterTitle, color = OchreSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clipped before the background so the tinted fill follows the rounded corners, then
            // padded inside.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(OchreSecondary.copy(alpha = 0.2f))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Star, contentDescription = "Pièces", modifier = Modifier.size(18.dp), tint = OchreSecondary)
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = coins.toString(),
                    modifier = Modifier.testTag("game_coins"),
                    color = OchreSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            IconButton(
                onClick = onOpenSettings,
                modifier = Modifier.testTag("button_game_settings"),
                content = gameSettingsIcon
            )
        }
    }
}

/**
 * One cell per glyph: a solved word shows them all, an unsolved one only its revealed positions.
 */
@Composable
private fun TargetWordRow(
    word: TamasheqWord,
    isSolved: Boolean,
    revealedIndices: Set<Int>,
    isTranslationRevealed: Boolean,
    isLatinHelpEnabled: Boolean
) {
    // The semantics description names the word only once it is solved, so accessibility services
    // do not reveal an unsolved word even when some cells show glyphs.
    Column(
        modifier = Modifier
            .testTag("target_word_${word.id}")
            .semantics { contentDescription = if (isSolved) "Mot trouvé ${word.tifinagh}" else "Mot à trouver" },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Indices are character positions in the word's Tifinagh string, so revealedIndices
            // must use the same positions. Example: four characters with revealed set {0, 2} draw
            // glyphs in cells 0 and 2 and leave cells 1 and 3 empty but bordered.
            word.tifinagh.forEachIndexed { index, glyph ->
                val shown = isSolved || index in revealedIndices
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (isSolved) PalmGreenSuccess.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surface)
                        .border(2.dp, if (isSolved) PalmGreenSuccess else MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    if (shown) {
                        Text(
                            text = glyph.toString(),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 20.sp,
                            fontFamily = NotoSansTifinagh
                        )
                    }
                }
            }
        }
        // The Latin form appears only for a solved word with Latin help on, so the help never
        // gives away an unsolved answer.
        if (isSolved && isLatinHelpEnabled) {
            Text(text = word.latin, color = MaterialTheme.colorScheme.secondary, fontSize = 12.sp)
        }
        // The translation does not depend on solved state, so a translation hint can show the
        // meaning before the word is found.
        if (isTranslationRevealed) {
            Text(
                text = word.french,
                modifier = Modifier.testTag("translation_${word.id}"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}

@Composable
private fun HintButton(label: String, cost: Int, tag: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.testTag(tag)) {
        // A zero cost reads as free; any other value is printed as is. Example: label Lettre with
        // cost 5 gives "Lettre · 5".
        Text(text = "$label · ${if (cost == 0) "Gratuit" else "$cost"}", fontSize = 12.sp)
    }
}

@Composable
private fun LevelCompleteDialog(
    stars: Int,
    coinsEarned: Int,
    onNextLevel: () -> Unit,
    onReplay: () -> Unit,
    onBackToMap: () -> Unit
) {
    // Dismissing from outside does nothing: the player picks one of the three ways on.
    AlertDialog(
        onDismissRequest = {},
        modifier = Modifier.testTag("level_complete_dialog"),
        title = { Text(text = "Niveau terminé !", fontWeight = FontWeight.Bold) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                // The row carries the star count for accessibility, and each icon has no
                // description, so the stars are not read one by one.
                Row(modifier = Modifier.semantics { contentDescription = "$stars étoiles" }) {
                    // Always three stars, the first stars of them tinted. Example: stars = 2 tints
                    // indexes 0 and 1 and greys index 2; values above 3 light all three and values
                    // of 0 or less light none.
                    repeat(3) { index ->
                        Icon(
                            Icons.Default.Star,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = if (index < stars) OchreSecondary else Color.LightGray
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "+$coinsEarned pièces", modifier = Modifier.testTag("level_coins_earned"), fontWeight = FontWeight.Bold)
            }
        },
        confirmButton = {
            TextButton(onClick = onNextLevel, modifier = Modifier.testTag("button_next_level")) { Text("Niveau suivant") }
        },
        dismissButton = {
            Row {
                // Back to the map and replay sit together in the dismiss slot, with next level as
                // the confirm action.
                TextButton(onClick = onBackToMap, modifier = Modifier.testTag("button_to_map")) { Text("Carte") }
                TextButton(onClick = onReplay, modifier = Modifier.testTag("button_replay")) { Text("Rejouer") }
            }
        }
    )
}
