/*
 * Models submission outcomes: successes and AlreadyFound carry the matched dictionary word, while
 * the other rejections keep only the raw candidate string.
 */
package com.example.engine

import com.example.domain.model.TamasheqWord

sealed interface ValidationResult {
    data class SuccessTarget(val word: TamasheqWord) : ValidationResult
    data class SuccessBonus(val word: TamasheqWord) : ValidationResult
    data class NotInDictionary(val candidate: String) : ValidationResult
    data class AlreadyFound(val word: TamasheqWord) : ValidationResult
    data class InvalidLetters(val candidate: String, val reason: String) : ValidationResult
}
