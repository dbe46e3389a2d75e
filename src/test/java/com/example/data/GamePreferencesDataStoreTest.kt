/*
 * Tests GamePreferencesDataStore against a real preferences DataStore held in a temporary folder.
 * It checks how stored strings for completed levels and stars are parsed, how completeLevel merges
 * repeated results, and how debitCoins and clear behave.
 */
package com.example.data

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** Under Robolectric: coroutines look up Android classes, which the plain JVM cannot load. */
@RunWith(AndroidJUnit4::class)
class GamePreferencesDataStoreTest {
    @get:Rule val folder = TemporaryFolder()

    private val dataStore by lazy {
        // newFile reserves a unique path and delete removes the file, so DataStore starts with no
        // file at that path.
        PreferenceDataStoreFactory.create { folder.newFile("game.preferences_pb").also { it.delete() } }
    }
    private val store by lazy { GamePreferencesDataStore(dataStore) }

    @Test
    fun corruptTokensAreSkipped() = runBlocking {
        dataStore.edit {
            // Completed levels are a comma list and stars are semicolon-separated id:stars pairs.
            // Non-numeric tokens, empty tokens and pairs with an extra part are all dropped.
            it[GamePreferencesDataStore.KEY_COMPLETED_LEVELS] = "1,x,,3"
            it[GamePreferencesDataStore.KEY_LEVEL_STARS] = "1:3;bad;2:x;4:2:1;5:1"
        }
        val prefs = store.getPreferences()
        assertEquals(setOf(1, 3), prefs.completedLevels)
        assertEquals(mapOf(1 to 3, 5 to 1), prefs.levelStars)
    }

    @Test
    fun completeLevelKeepsBestStarsAddsRewardsAndUnlocksOnlyFromTheFurthestLevel() = runBlocking {
        store.completeLevel(levelId = 1, starsEarned = 3, coinsEarned = 20, bonusWordsFound = 1)
        // A worse replay keeps the 3 stars but still adds its coins and bonus words: 20 + 5 = 25
        // and 1 + 2 = 3.
        store.completeLevel(levelId = 1, starsEarned = 1, coinsEarned = 5, bonusWordsFound = 2)
        val prefs = store.getPreferences()
        assertEquals(mapOf(1 to 3), prefs.levelStars)
        assertEquals(25, prefs.coins)
        assertEquals(3, prefs.totalBonusWords)
        // The replay of level 1 did not move the unlock past level 2.
        assertEquals(2, prefs.currentLevelId)
        assertEquals(setOf(1), prefs.completedLevels)
    }

    @Test
    fun debitRefusesAShortBalanceAndClearRestoresDefaults() = runBlocking {
        store.completeLevel(levelId = 1, starsEarned = 2, coinsEarned = 30, bonusWordsFound = 0)
        store.setSoundEnabled(false)
        // 31 exceeds the 30 held, so the debit is refused and the balance is left as it was. An
        // exact match is allowed and reaches zero.
        assertFalse(store.debitCoins(31))
        assertEquals(30, store.getPreferences().coins)
        assertTrue(store.debitCoins(30))
        assertEquals(0, store.getPreferences().coins)
        store.clear()
        // clear removes everything, including the sound setting, so the result equals a default
        // GamePreferences.
        assertEquals(GamePreferences(), store.getPreferences())
    }
}
