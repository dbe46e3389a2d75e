/*
 * Holds an immutable snapshot of one game level's screen: the target words, the letter wheel, the
 * player's current selection, the revealed hints and the reward counters. The derived properties
 * rebuild the spelled text and the tile list from selectedIndices on each read, so a new selection
 * needs only a copy with new indices.
 */
package com.example.ui.game

import com.example.domain.model.TamasheqWord
import com.example.domain.model.TifinaghLetter

data class GameUiState(
    val currentLevelId: Int = 1,
    val chapterId: Int = 1,
    val chapterTitle: String = "NATURE",
    val targetWords: List<TamasheqWord> = emptyList(),
    val solvedWordIds: Set<String> = emptySet(),
    val wheelLetters: List<TifinaghLetter> = emptyList(),
    val selectedIndices: List<Int> = emptyList(),
    val isLatinHelpEnabled: Boolean = false,
    val shakeTrigger: Long = 0L,
    val bonusCount: Int = 0,
    val bonusWordsFoundInLevel: Set<String> = emptySet(),
    val lastBonusMessage: String? = null,
    val messageToast: String? = null,
    
    val revealedLetters: Map<String, Set<Int>> = emptyMap(), // wordId -> Set<indices>
    val revealedTranslations: Set<String> = emptySet(), // wordIds where translation is shown
    
    val hintsUsedCount: Int = 0,
    val failedAttemptsCount: Int = 0,
    val playerCoins: Int = 0,

    val isReplayingLevel: Boolean = false,
    val isLevelCompleted: Boolean = false, // All target words of the level are found
    val starsEarned: Int = 0,             // Stars earned on this pass
    val coinsEarnedInLevel: Int = 0       // Coins the player earned in this level alone
) {
    /**
     * Every entry of selectedIndices must index into wheelLetters, or this throws. Selection order
     * sets glyph order, so indices [2, 0] give glyph 2 then glyph 0.
     */
    val currentComposition: String
        get() = selectedIndices.map { wheelLetters[it].glyph }.joinToString("")

    val currentLatin: String
        get() = selectedIndices.map { wheelLetters[it].sound }.joinToString("")

    val wheelTiles: List<WheelTileUi>
        get() = wheelLetters.mapIndexed { index, letter ->
            WheelTileUi(index, letter, selectedIndices.contains(index))
        }
        
    /**
     * A word counts as solved if the set holds either its id or its tifinagh text, so both kinds
     * of key work.
     */
    fun isWordSolved(word: TamasheqWord): Boolean {
        return solvedWordIds.contains(word.id) || solvedWordIds.contains(word.tifinagh)
    }
    
    fun isTileSelected(index: Int): Boolean {
        return selectedIndices.contains(index)
    }

    /**
     * This hint is free from the fifth failed attempt on. The translation hint below becomes free
     * from the third.
     */
    val letterHintCost: Int
        get() = if (failedAttemptsCount >= 5) 0 else 25

    val translationHintCost: Int
        get() = if (failedAttemptsCount >= 3) 0 else 10

    fun getRevealedIndices(wordId: String): Set<Int> {
        return revealedLetters[wordId] ?: emptySet()
    }

    fun isTranslationRevealed(wordId: String): Boolean {
        return revealedTranslations.contains(wordId)
    }
}
