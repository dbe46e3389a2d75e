package com.example.domain.model

/**
 * Représentant pur du domaine d'un mot Tamasheq.
 * Aucune dépendance Android — testable unitairement.
 *
 * [tifinagh] doit contenir UNIQUEMENT des lettres du système [TifinaghLetter].
 */
data class TamasheqWord(
    val id: String,            // identifiant du mot
    val tifinagh: String,      // ex: "ⴰⵎⴰⵏ" — alphabet restreint
    val latin: String,         // ex: "aman"
    val french: String,        // ex: "eau"
    val category: Category,    // catégorie lexicale
    val difficulty: Int,       // niveau de difficulté
    val verified: Boolean,     // mot validé
    val source: String         // référence de la source
) {
    /** Longueur du mot (nombre de caractères de [tifinagh]) */
    val length: Int get() = tifinagh.length

    /** Représente le mot comme une séquence de lettres [TifinaghLetter] ; échoue sur un caractère non autorisé */
    val letters: List<TifinaghLetter>
        get() = tifinagh.map {
            // letters is rebuilt on every access, and letterMultiset and letterCount rebuild it
            // again. Any character outside TifinaghLetter, such as a Latin letter or a space,
            // throws IllegalStateException. length equals the letter count because every glyph is
            // one char.
            TifinaghLetter.fromChar(it)
                ?: error("Lettre Tifinagh non autorisée '$it' dans le mot '$id'")
        }

    /** Multi-ensemble des lettres (mapping lettre → nombre d'occurrences) */
    val letterMultiset: Map<TifinaghLetter, Int>
        get() = letters.groupingBy { it }.eachCount()

    /** Nombre d'occurrences d'une [letter] dans ce mot */
    fun letterCount(letter: TifinaghLetter): Int =
        letterMultiset[letter] ?: 0
}
