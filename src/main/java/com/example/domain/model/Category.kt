package com.example.domain.model

/**
 * Catégories lexicales de Tamasheq.
 *
 * Correspond aux valeurs attendues dans [TamasheqWord.category].
 */
enum class Category {
    NATURE,    // Nature et environnement
    CORPS,     // Corps humain
    FAMILLE,   // Famille et parenté
    ANIMAUX,   // Animaux
    HABITAT,   // Habitat et logement
    CULTURE,   // Culture et traditions
    SOCIETE,   // Société et communauté
    ABSTRAIT;  // Concepts abstraits

    /**
     * Matching uses the constant names, not the French labels, ignoring case; renaming a constant
     * breaks existing data, and unknown input throws IllegalStateException.
     */
    companion object {
        /**
         * Convertit une chaîne brute en [Category], sans tenir compte de la casse.
         * Fail-fast avec message explicite en cas de donnée inconnue.
         */
        fun fromString(value: String): Category =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                ?: error("Catégorie inconnue : $value")
    }
}
