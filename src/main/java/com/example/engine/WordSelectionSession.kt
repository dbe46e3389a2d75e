/*
 * Tracks one round of letter picking from a fixed wheel: letters move between an available bag and
 * an ordered selection, so together they always hold the wheel's letters as a multiset. Only
 * select, undo and clear change state; submit reads the selection as a glyph string and classifies
 * it without resetting anything.
 */
package com.example.engine

import com.example.domain.model.TamasheqWord
import com.example.domain.model.TifinaghLetter

class WordSelectionSession(
    val wheel: List<TifinaghLetter>,
    val targetWords: List<TamasheqWord>,
    val dictionary: List<TamasheqWord>
) {
    private val _targetTifinaghSet: Set<String> = targetWords.map { it.tifinagh }.toSet()
    private val _selectedLetters = mutableListOf<TifinaghLetter>()
    private val _availableBag = wheel.toMutableList()

    val selectedLetters: List<TifinaghLetter> get() = _selectedLetters.toList()
    val availableBag: List<TifinaghLetter> get() = _availableBag.toList()
    val currentCandidate: String get() = _selectedLetters.joinToString("") { it.glyph.toString() }

    /**
     * Removes only the first matching copy, so a letter repeated on the wheel can be selected once
     * per copy; returns false when no copy remains.
     */
    fun select(letter: TifinaghLetter): Boolean {
        val index = _availableBag.indexOf(letter)
        if (index == -1) return false
        _availableBag.removeAt(index)
        _selectedLetters.add(letter)
        return true
    }

    fun undo(): TifinaghLetter? {
        if (_selectedLetters.isEmpty()) return null
        val letter = _selectedLetters.removeAt(_selectedLetters.size - 1)
        _availableBag.add(letter)
        return letter
    }

    fun clear() {
        _selectedLetters.clear()
        _availableBag.clear()
        _availableBag.addAll(wheel)
    }

    fun submit(alreadyFoundTifinagh: Set<String>): ValidationResult {
        val candidate = currentCandidate
        if (candidate.isEmpty()) return ValidationResult.InvalidLetters("", "Aucune lettre sélectionnée")
        
        // Dictionary lookup runs before the already-found check, so an unknown string is
        // NotInDictionary even if it is listed in alreadyFoundTifinagh.
        val word = WordEngine.findWord(candidate, dictionary)
            ?: return ValidationResult.NotInDictionary(candidate)
        
        if (alreadyFoundTifinagh.contains(candidate)) {
            return ValidationResult.AlreadyFound(word)
        }
        
        return if (_targetTifinaghSet.contains(candidate)) {
            ValidationResult.SuccessTarget(word)
        } else {
            ValidationResult.SuccessBonus(word)
        }
    }
}
