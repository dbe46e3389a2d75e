/*
 * Loads the dictionary asset the way the app does, through the Android context. It checks that the
 * asset builds exactly levels 1 to 50 without a level rule failing, and that every word's Tifinagh
 * text passes letter validation.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.domain.model.TifinaghLetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ShippedDictionaryTest {
    @Test
    fun assetBuildsAllFiftyLevels() {
        val dictionary = DictionaryRepository.fromAssets(ApplicationProvider.getApplicationContext())
        val levels = LevelRepository(dictionary).getAllLevels()
        assertEquals((1..50).toList(), levels.map { it.id })
        assertTrue(dictionary.getAllWords().all { TifinaghLetter.isValidTifinaghString(it.tifinagh) })
    }
}
