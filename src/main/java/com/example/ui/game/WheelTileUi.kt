/*
 * Pairs one wheel letter with its index and selection flag.
 */
package com.example.ui.game

import com.example.domain.model.TifinaghLetter

data class WheelTileUi(
    val index: Int,
    val letter: TifinaghLetter,
    val isSelected: Boolean
)
