package com.example.domain.model

/**
 * Configuration d'un niveau du jeu.
 *
 * Contient la [chapterTitle] et les [targetWordIds] qui définissent
 * les mots à découvrir. Indépendant de tout framework Android.
 */
data class LevelConfig(
    val id: Int,
    val chapterId: Int,
    val chapterTitle: String,          // Titre du chapitre
    val targetWordIds: List<String>,   // Mots cibles (IDs de [TamasheqWord])
    val hintThresholdLetter: Int = 5,         // Seuil de déblocage de l'indice lettre
    val hintThresholdTranslation: Int = 3,    // Seuil de déblocage de l'indice traduction
)
