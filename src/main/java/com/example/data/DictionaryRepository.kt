package com.example.data

import android.content.Context
import com.example.domain.model.Category
import com.example.domain.model.TamasheqWord
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.InputStream

class DictionaryRepository(
    private val words: List<TamasheqWord>
) {
    /**
     * associateBy keeps the last word for a repeated key, so with two words sharing a tifinagh,
     * findByTifinagh returns the later one.
     */
    private val wordByTifinagh: Map<String, TamasheqWord> = words.associateBy { it.tifinagh }
    private val wordById: Map<String, TamasheqWord> = words.associateBy { it.id }

    fun getAllWords(): List<TamasheqWord> = words

    // Only verified words may be used as level targets
    fun getTargetEligibleWords(): List<TamasheqWord> =
        words.filter { it.verified }

    fun getBonusEligibleWords(): List<TamasheqWord> = words

    fun findByTifinagh(tifinagh: String): TamasheqWord? = wordByTifinagh[tifinagh]

    fun findById(id: String): TamasheqWord? = wordById[id]

    fun getWordsByCategory(category: Category): List<TamasheqWord> =
        words.filter { it.category == category }

    companion object {
        private val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        private val listType = Types.newParameterizedType(
            List::class.java,
            TamasheqWordDto::class.java
        )
        private val adapter = moshi.adapter<List<TamasheqWordDto>>(listType)

        fun parseJson(jsonString: String): List<TamasheqWord> {
            // A JSON literal null decodes to null and becomes an empty list; malformed JSON makes
            // Moshi throw instead.
            val dtos = adapter.fromJson(jsonString).orEmpty()
            return dtos.map { it.toDomain() }
        }

        fun parseInputStream(inputStream: InputStream): List<TamasheqWord> {
            // use closes the reader, and with it the stream, even if reading fails, so fromAssets
            // needs no close of its own.
            val text = inputStream.bufferedReader().use { it.readText() }
            return parseJson(text)
        }

        fun fromAssets(
            context: Context,
            fileName: String = "dictionary_tamasheq.json"
        ): DictionaryRepository {
            val stream = context.assets.open(fileName)
            val words = parseInputStream(stream)
            return DictionaryRepository(words)
        }
    }
}
