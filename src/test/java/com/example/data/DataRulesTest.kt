/*
 * Unit tests for the data-layer rules: category parsing, letter extraction, dictionary JSON
 * parsing, dictionary queries, and the checks LevelRepository applies while building levels from a
 * word list. Failures in level building are reached by altering copies of the shipped words, and
 * each is expected to throw IllegalStateException from getAllLevels.
 */
package com.example.data

import com.example.domain.model.Category
import com.example.domain.model.LevelConfig
import com.example.shippedWords
import com.example.testWord
import com.example.word
import com.squareup.moshi.JsonDataException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DataRulesTest {
    /**
     * Every level is built here, so a faulty dictionary fails at this call.
     */
    private fun levelsOf(words: List<com.example.domain.model.TamasheqWord>) =
        LevelRepository(DictionaryRepository(words)).getAllLevels()

    @Test
    fun categoryNamesIgnoreCaseAndUnknownOnesThrow() {
        assertEquals(Category.SOCIETE, Category.fromString("societe"))
        assertThrows(IllegalStateException::class.java) { Category.fromString("CUISINE") }
    }

    @Test
    fun lettersOfAWordWithANonTifinaghCharacterThrow() {
        // The Latin a in the string makes letter extraction fail when letters is read.
        assertThrows(IllegalStateException::class.java) { testWord("ⴰa").letters }
    }

    @Test
    fun parseJsonGivesEmptyForNullAndThrowsOnMalformedJson() {
        // A JSON null reads as no words, while truncated JSON and an entry missing its required
        // fields throw two different exceptions.
        assertEquals(emptyList<Any>(), DictionaryRepository.parseJson("null"))
        assertThrows(IOException::class.java) { DictionaryRepository.parseJson("[{\"id\": ") }
        assertThrows(JsonDataException::class.java) { DictionaryRepository.parseJson("[{\"id\": \"x\"}]") }
    }

    @Test
    fun dictionaryQueries() {
        // Being unverified keeps this word out of the target-eligible list, but not out of its
        // category or the bonus-eligible list.
        val unverified = testWord("ⴰⵙ", "as").copy(verified = false, category = Category.CORPS)
        val dictionary = DictionaryRepository(listOf(word("aman"), word("fus"), unverified))
        assertEquals(word("aman"), dictionary.findByTifinagh("ⴰⵎⴰⵏ"))
        assertEquals(word("fus"), dictionary.findById("fus"))
        assertNull(dictionary.findById("akal"))
        assertEquals(listOf(word("fus"), unverified), dictionary.getWordsByCategory(Category.CORPS))
        assertEquals(listOf(word("aman"), word("fus")), dictionary.getTargetEligibleWords())
        assertEquals(3, dictionary.getBonusEligibleWords().size)
    }

    @Test
    fun levelQueries() {
        val repository = LevelRepository(DictionaryRepository(shippedWords))
        // Chapters hold ten levels each, so chapter 3 is levels 21 to 30.
        assertEquals((21..30).toList(), repository.getChapterLevels(3).map { it.id })
        assertNull(repository.getLevelById(51))
        val level = LevelConfig(99, 1, "NATURE", listOf("aman", "inconnu"))
        // Ids absent from the dictionary are dropped from the targets, not reported.
        assertEquals(listOf(word("aman")), repository.getTargetWordsForLevel(level))
    }

    @Test
    fun levelsRefuseMissingUnverifiedAndMonotonousTargets() {
        val missing = assertThrows(IllegalStateException::class.java) { levelsOf(shippedWords.filter { it.id != "akal" }) }
        // The error message names the missing id in quotes.
        assertTrue(missing.message!!.contains("'akal'"))
        val unverified = shippedWords.map { if (it.id == "tini") it.copy(verified = false) else it }
        // tini, once unverified, is refused as a target.
        assertThrows(IllegalStateException::class.java) { levelsOf(unverified) }
        // Level 26 holds tislit, asli and amidi: a third target starting with ⴰ breaks the rule.
        val monotonous = shippedWords.map { if (it.id == "tislit") it.copy(tifinagh = "ⴰ" + it.tifinagh.drop(1)) else it }
        val error = assertThrows(IllegalStateException::class.java) { levelsOf(monotonous) }
        assertTrue(error.message!!.startsWith("Niveau 26 viole"))
    }
}
