package com.example.engine

import com.example.domain.model.TamasheqWord
import com.example.domain.model.TifinaghLetter

object WordEngine {

    /**
     * Vérifie si un mot existe dans une liste (cible ou dictionnaire).
     * Case-sensitive (Tifinagh).
     */
    fun isValidWord(candidate: String, dictionary: List<TamasheqWord>): Boolean {
        if (candidate.isBlank()) return false
        // A candidate containing whitespace never matches, even if some dictionary entry contains
        // it.
        if (candidate.any { it.isWhitespace() }) return false
        return dictionary.any { it.tifinagh == candidate }
    }

    /**
     * Récupère l'objet TamasheqWord correspondant à un candidat.
     */
    fun findWord(candidate: String, dictionary: List<TamasheqWord>): TamasheqWord? {
        if (candidate.isBlank()) return null
        if (candidate.any { it.isWhitespace() }) return null
        return dictionary.firstOrNull { it.tifinagh == candidate }
    }

    /**
     * Construit la roue de lettres disponibles pour une session.
     */
    fun buildWheel(targetWords: List<TamasheqWord>): List<TifinaghLetter> {
        if (targetWords.isEmpty()) {
            throw IllegalArgumentException("La liste des mots cibles ne peut pas être vide")
        }
        // Prend le max d'occurrences par lettre sur tous les mots
        val letterFrequencies = mutableMapOf<TifinaghLetter, Int>()
        targetWords.forEach { word ->
            word.letterMultiset.forEach { (letter, count) ->
                val currentMax = letterFrequencies[letter] ?: 0
                // Keep the maximum, not the sum: if one word needs a letter twice and another
                // once, the wheel holds it twice.
                if (count > currentMax) {
                    letterFrequencies[letter] = count
                }
            }
        }

        val bag = mutableListOf<TifinaghLetter>()
        // Tri par order canonique pour déterministe, puis construction du sac
        letterFrequencies.entries.sortedBy { it.key.order }.forEach { (letter, count) ->
            repeat(count) { bag.add(letter) }
        }
        return bag
    }

    /**
     * Retourne tous les mots du dictionnaire pouvant être formés à partir du sac de lettres.
     */
    fun findAnagrams(
        letterBag: List<TifinaghLetter>,
        dictionary: List<TamasheqWord>
    ): List<TamasheqWord> {
        val bagMultiset = letterBag.groupingBy { it }.eachCount()
        return dictionary.filter { word ->
            canFormWord(word.letterMultiset, bagMultiset)
        }
    }

    fun canFormWord(
        wordMultiset: Map<TifinaghLetter, Int>,
        bagMultiset: Map<TifinaghLetter, Int>
    ): Boolean {
        wordMultiset.forEach { (letter, requiredCount) ->
            val available = bagMultiset[letter] ?: 0
            // Fails as soon as any letter is needed more times than the bag holds; an empty
            // multiset always passes.
            if (requiredCount > available) return false
        }
        return true
    }

    /**
     * Mélange déterministe ou aléatoire de la roue de lettres.
     */
    fun shuffle(letterBag: List<TifinaghLetter>, seed: Long? = null): List<TifinaghLetter> {
        val mutableBag = letterBag.toMutableList()
        val random = if (seed != null) java.util.Random(seed) else java.util.Random()
        // Fisher–Yates: each position swaps with a random one at or before it, so a given seed
        // always yields the same order.
        for (i in mutableBag.indices.reversed()) {
            val j = random.nextInt(i + 1)
            val temp = mutableBag[i]
            mutableBag[i] = mutableBag[j]
            mutableBag[j] = temp
        }
        return mutableBag
    }
}
