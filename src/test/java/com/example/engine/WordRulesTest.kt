/*
 * Tests WordEngine and WordSelectionSession with the shipped words aman and akal. It covers how
 * the wheel is built from targets, letter-count checks for forming words, word lookup, seeded
 * shuffling, and the select, undo, clear and submit results of a selection session.
 */
package com.example.engine

import com.example.domain.model.TifinaghLetter.YA
import com.example.domain.model.TifinaghLetter.YAK
import com.example.domain.model.TifinaghLetter.YAL
import com.example.domain.model.TifinaghLetter.YAM
import com.example.domain.model.TifinaghLetter.YAN
import com.example.testWord
import com.example.word
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WordRulesTest {
    private val aman = word("aman")
    private val akal = word("akal")

    @Test
    fun wheelKeepsLargestCountPerLetterInCanonicalOrder() {
        // aman and akal each hold ⴰ twice: the wheel holds it twice, not four times.
        assertEquals(listOf(YA, YA, YAK, YAL, YAM, YAN), WordEngine.buildWheel(listOf(akal, aman)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun wheelRefusesNoTargets() {
        // A wheel needs at least one target; an empty list fails the argument check.
        WordEngine.buildWheel(emptyList())
    }

    @Test
    fun formingAndMatchingRules() {
        // aman needs ⴰ twice, so counts holding a single ⴰ are not enough.
        assertFalse(WordEngine.canFormWord(aman.letterMultiset, mapOf(YA to 1, YAM to 1, YAN to 1)))
        assertTrue(WordEngine.canFormWord(aman.letterMultiset, mapOf(YA to 2, YAM to 1, YAN to 1)))
        // Only aman can be spelled from these four letters, since akal needs ⴽ and ⵍ.
        assertEquals(listOf(aman), WordEngine.findAnagrams(listOf(YA, YAM, YA, YAN), listOf(aman, akal)))
        val spaced = testWord("ⴰ ⵎ")
        // Empty, blank and space-containing input is neither valid nor found, even when a word
        // containing a space is in the list.
        listOf("", "  ", "ⴰ ⵎ").forEach {
            assertFalse(WordEngine.isValidWord(it, listOf(spaced)))
            assertNull(WordEngine.findWord(it, listOf(spaced)))
        }
    }

    @Test
    fun seededShuffleIsRepeatableAndKeepsLetters() {
        val wheel = WordEngine.buildWheel(listOf(aman, akal))
        val shuffled = WordEngine.shuffle(wheel, seed = 7L)
        // The same seed gives the same order, and the letters are only reordered.
        assertEquals(shuffled, WordEngine.shuffle(wheel, seed = 7L))
        assertEquals(wheel.sorted(), shuffled.sorted())
    }

    @Test
    fun sessionSelectsOnlyWhatTheWheelHoldsAndUndoAndClearGiveItBack() {
        // The wheel holds one ⴰ, so a second select of ⴰ is refused until undo or clear returns it
        // to the bag.
        val session = WordSelectionSession(listOf(YA, YAM, YAN), listOf(aman), listOf(aman))
        assertTrue(session.select(YA))
        assertFalse(session.select(YA))
        assertTrue(session.select(YAM))
        assertEquals(YAM, session.undo())
        // Undo gives back the last selected letter, so after ⴰ, ⵎ and an undo only ⴰ is missing
        // from the bag.
        assertEquals(listOf(YAM, YAN), session.availableBag.sorted())
        session.clear()
        assertEquals(listOf(YA, YAM, YAN), session.availableBag)
        // Nothing is selected after clear, so undo gives null.
        assertNull(session.undo())
    }

    @Test
    fun sessionSubmitResults() {
        val wheel = WordEngine.buildWheel(listOf(aman, akal))
        fun submit(letters: List<com.example.domain.model.TifinaghLetter>, found: Set<String> = emptySet()) =
            WordSelectionSession(wheel, listOf(aman), listOf(aman, akal)).run {
                letters.forEach { select(it) }
                submit(found)
            }
        // Submitting with no letters selected is reported as invalid letters.
        assertTrue(submit(emptyList()) is ValidationResult.InvalidLetters)
        // An unknown word is reported as such even when listed as found.
        assertEquals(ValidationResult.NotInDictionary("ⵎⴰ"), submit(listOf(YAM, YA), setOf("ⵎⴰ")))
        assertEquals(ValidationResult.AlreadyFound(aman), submit(aman.letters, setOf(aman.tifinagh)))
        assertEquals(ValidationResult.SuccessTarget(aman), submit(aman.letters))
        assertEquals(ValidationResult.SuccessBonus(akal), submit(akal.letters))
    }
}
