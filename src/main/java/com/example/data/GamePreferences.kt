/*
 * Snapshot of saved progress and settings, with the defaults used for a fresh install.
 */
package com.example.data

data class GamePreferences(
    val currentLevelId: Int = 1,
    val completedLevels: Set<Int> = emptySet(),
    val levelStars: Map<Int, Int> = emptyMap(),
    val coins: Int = 0,
    val isLatinHelpEnabled: Boolean = false,
    val totalBonusWords: Int = 0,
    val isVibrationsEnabled: Boolean = true,
    val isSoundEnabled: Boolean = true
)
