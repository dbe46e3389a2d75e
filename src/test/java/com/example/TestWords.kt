/*
 * Word fixtures for the tests: the shipped dictionary, parsed once from the source tree; lookup of
 * its entries by id; and minimal verified words built from a bare Tifinagh string.
 */
package com.example

import com.example.data.DictionaryRepository
import com.example.domain.model.Category
import com.example.domain.model.TamasheqWord
import java.io.File

/** The shipped dictionary, read from the source tree (the app reads the same file from its assets). */
val shippedWords: List<TamasheqWord> by lazy {
    DictionaryRepository.parseJson(File("src/main/assets/dictionary_tamasheq.json").readText())
}

/**
 * Throws NoSuchElementException when no shipped word has the id.
 */
fun word(id: String) = shippedWords.first { it.id == id }

fun testWord(tifinagh: String, id: String = tifinagh) =
    TamasheqWord(id, tifinagh, id, id, Category.NATURE, difficulty = 1, verified = true, source = "")
