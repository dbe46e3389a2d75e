/*
 * Builds a fixed table of fifty levels in five chapters from hard-coded word-id lists, checks each
 * level, and serves the results through simple lookups. Each id is resolved against the
 * dictionary's target-eligible words, then two checks run on the resolved words. The list is built
 * lazily, so any failing level throws IllegalStateException from the first getter call, not from
 * the constructor. Afterwards every getter reads the same cached list, while
 * getTargetWordsForLevel resolves ids through findById rather than the eligible set.
 */
package com.example.data

import com.example.domain.model.LevelConfig
import com.example.domain.model.TamasheqWord
import com.example.engine.WordEngine

class LevelRepository(private val dictionaryRepository: DictionaryRepository) {

    /**
     * Kotlin's default lazy is synchronized and runs the generator once. If the generator throws,
     * no value is stored and the next access runs it again.
     */
    private val levels: List<LevelConfig> by lazy { generate50Levels() }

    fun getAllLevels(): List<LevelConfig> = levels

    /**
     * Linear scan that returns the first match, or null for an id outside the table, such as 0 or
     * 51.
     */
    fun getLevelById(id: Int): LevelConfig? = levels.find { it.id == id }

    /**
     * Returns an empty list for a chapter id with no levels, such as 6.
     */
    fun getChapterLevels(chapterId: Int): List<LevelConfig> = levels.filter { it.chapterId == chapterId }

    fun getTargetWordsForLevel(level: LevelConfig): List<TamasheqWord> {
        // mapNotNull drops ids that findById cannot resolve, so the result can be shorter than
        // targetWordIds without any error.
        return level.targetWordIds.mapNotNull { id ->
            dictionaryRepository.findById(id)
        }
    }

    private fun generate50Levels(): List<LevelConfig> {
        val eligibleWords = dictionaryRepository.getTargetEligibleWords()
        // Only eligible words are indexed, so an id that exists in the dictionary but is not
        // eligible still fails below. If two words share an id, associateBy keeps the last one.
        val wordById = eligibleWords.associateBy { it.id }

        // Each level lists two or three word ids, and ids repeat across levels; for example "aman"
        // appears in levels 1 and 6.
        val levelDefs = listOf(
            // CHAPTER 1: LA NATURE (Niveaux 1-10)
            LevelDef(1, 1, "NATURE", listOf("aman", "akal")),
            LevelDef(2, 1, "NATURE", listOf("adu", "tala")),
            LevelDef(3, 1, "NATURE", listOf("amud", "tini")),
            LevelDef(4, 1, "NATURE", listOf("itri", "azar")),
            LevelDef(5, 1, "NATURE", listOf("ilel", "adfu")),
            LevelDef(6, 1, "NATURE", listOf("aman", "tini")),
            LevelDef(7, 1, "NATURE", listOf("akal", "tala")),
            LevelDef(8, 1, "NATURE", listOf("adu", "itri")),
            LevelDef(9, 1, "NATURE", listOf("azar", "amud")),
            LevelDef(10, 1, "NATURE", listOf("ilel", "tala")),

            // CHAPTER 2: LE CORPS (Niveaux 11-20)
            LevelDef(11, 2, "CORPS", listOf("fus", "adar")),
            LevelDef(12, 2, "CORPS", listOf("ils", "tasa")),
            LevelDef(13, 2, "CORPS", listOf("timi", "adan")),
            LevelDef(14, 2, "CORPS", listOf("fus", "tasa")),
            LevelDef(15, 2, "CORPS", listOf("adar", "ils")),
            LevelDef(16, 2, "CORPS", listOf("timi", "tadest")),
            LevelDef(17, 2, "CORPS", listOf("tamert", "tadawt")),
            LevelDef(18, 2, "CORPS", listOf("aqayyu", "adan")),
            LevelDef(19, 2, "CORPS", listOf("tugest", "fus")),
            LevelDef(20, 2, "CORPS", listOf("idudan", "tamert")),

            // CHAPTER 3: LA FAMILLE (Niveaux 21-30)
            LevelDef(21, 3, "FAMILLE", listOf("abba", "araw")),
            LevelDef(22, 3, "FAMILLE", listOf("manna", "illi")),
            LevelDef(23, 3, "FAMILLE", listOf("rura", "anad")),
            LevelDef(24, 3, "FAMILLE", listOf("asli", "amidi")),
            LevelDef(25, 3, "FAMILLE", listOf("ayyaw", "illi")),
            LevelDef(26, 3, "FAMILLE", listOf("tislit", "asli", "amidi")),
            LevelDef(27, 3, "FAMILLE", listOf("medden", "tawcit", "araw")),
            LevelDef(28, 3, "FAMILLE", listOf("tanadt", "anad", "rura")),
            LevelDef(29, 3, "FAMILLE", listOf("tamidit", "amidi", "manna")),
            LevelDef(30, 3, "FAMILLE", listOf("aweddan", "medden", "abba")),

            // CHAPTER 4: ANIMAUX & HABITAT (Niveaux 31-40)
            LevelDef(31, 4, "ANIMAUX & HABITAT", listOf("ahar", "tallit", "ehan")),
            LevelDef(32, 4, "ANIMAUX & HABITAT", listOf("ayyis", "amucc", "tisi")),
            LevelDef(33, 4, "ANIMAUX & HABITAT", listOf("afulus", "tizi", "asaru")),
            LevelDef(34, 4, "ANIMAUX & HABITAT", listOf("amarul", "tamelda", "tafult")),
            LevelDef(35, 4, "ANIMAUX & HABITAT", listOf("tasukt", "aselli", "tiregt")),
            LevelDef(36, 4, "ANIMAUX & HABITAT", listOf("amudir", "ajadul", "tagect")),
            LevelDef(37, 4, "ANIMAUX & HABITAT", listOf("afulus", "asarag", "tagect")),
            LevelDef(38, 4, "ANIMAUX & HABITAT", listOf("azinkad", "taddart", "tasebla")),
            LevelDef(39, 4, "ANIMAUX & HABITAT", listOf("ajadul", "akuray", "tasumta")),
            LevelDef(40, 4, "ANIMAUX & HABITAT", listOf("aqqarud", "azeger", "tamendi")),

            // CHAPTER 5: CULTURE & SOCIETE (Niveaux 41-50)
            LevelDef(41, 5, "CULTURE & SOCIETE", listOf("takuba", "ahal", "tidet")),
            LevelDef(42, 5, "CULTURE & SOCIETE", listOf("imzad", "tira", "awal")),
            LevelDef(43, 5, "CULTURE & SOCIETE", listOf("tisensi", "tasewit", "alhan")),
            LevelDef(44, 5, "CULTURE & SOCIETE", listOf("asewal", "tindi", "tadfi")),
            LevelDef(45, 5, "CULTURE & SOCIETE", listOf("ajaba", "tarqit", "amas")),
            LevelDef(46, 5, "CULTURE & SOCIETE", listOf("asaqqi", "tafara", "talwit")),
            LevelDef(47, 5, "CULTURE & SOCIETE", listOf("asafar", "amnay", "tifawt")),
            LevelDef(48, 5, "CULTURE & SOCIETE", listOf("tilelli", "amadal", "tahudi")),
            LevelDef(49, 5, "CULTURE & SOCIETE", listOf("asalay", "anemhal", "tamella")),
            LevelDef(50, 5, "CULTURE & SOCIETE", listOf("amanar", "anebgi", "tamusni"))
        )

        // map is eager, so the first failing level aborts the whole generation and no levels are
        // returned.
        return levelDefs.map { def ->
            val targetWords = def.wordIds.map { id ->
                wordById[id] ?: throw IllegalStateException("Mot cible '$id' introuvable ou non vérifié pour le niveau ${def.id}")
            }

            // Validation de la règle de monotonie (pas plus de 2 mots commençant par la même lettre)
            val startLetters = targetWords.map { it.tifinagh.first() }
            // Counts words by their first Tifinagh character; first() throws
            // NoSuchElementException on an empty tifinagh string. A two-word level can never
            // exceed the limit, but three words sharing a first character give a count of 3 and
            // fail.
            val counts = startLetters.groupingBy { it }.eachCount()
            counts.forEach { (char, count) ->
                if (count > 2) {
                    throw IllegalStateException("Niveau ${def.id} viole la règle de monotonie : $count mots commencent par '$char'")
                }
            }

            // The wheel is built from the target words themselves, and its element counts then
            // serve as the supply that each word's letterMultiset is checked against.
            val wheel = WordEngine.buildWheel(targetWords)

            // Validation de faisabilité de la roue lettres
            val wheelCounts = wheel.groupingBy { it }.eachCount()
            // Stops at the first word that canFormWord rejects and names that word's id in the
            // exception.
            targetWords.forEach { word ->
                if (!WordEngine.canFormWord(word.letterMultiset, wheelCounts)) {
                    throw IllegalStateException("Niveau ${def.id} non constructible : mot ${word.id} ne peut pas être formé")
                }
            }

            // Stores the raw ids rather than the resolved words, so callers must resolve them
            // again through getTargetWordsForLevel.
            LevelConfig(
                id = def.id,
                chapterId = def.chapterId,
                chapterTitle = def.chapterTitle,
                targetWordIds = def.wordIds
            )
        }
    }

    /**
     * Unvalidated level definition; it is only turned into a LevelConfig after both checks pass.
     */
    private data class LevelDef(
        val id: Int,
        val chapterId: Int,
        val chapterTitle: String,
        val wordIds: List<String>
    )
}
