/*
 * Releases the game sound manager when the owning DisposableEffect leaves composition or restarts.
 */
package com.example.ui.game

import androidx.compose.runtime.DisposableEffectResult

import com.example.ui.util.GameSoundManager

class GameScreenOnDisposeEffect(
    private val soundManager: GameSoundManager
) : DisposableEffectResult
{
    override fun dispose() {
        soundManager.release()
    }
}
