/*
 * Carries a word's raw fields, with the category as a string, and converts them into the
 * TamasheqWord domain model.
 */
package com.example.data

import com.example.domain.model.Category
import com.example.domain.model.TamasheqWord

data class TamasheqWordDto(
    val id: String,
    val tifinagh: String,
    val latin: String,
    val french: String,
    val category: String,
    val difficulty: Int = 1,
    val verified: Boolean = true,
    val source: String = ""
) {
    /**
     * Copies fields one-to-one, except category, whose string is mapped through
     * Category.fromString.
     */
    fun toDomain(): TamasheqWord = TamasheqWord(
        id = id,
        tifinagh = tifinagh,
        latin = latin,
        french = french,
        category = Category.fromString(category),
        difficulty = difficulty,
        verified = verified,
        source = source
    )
}
