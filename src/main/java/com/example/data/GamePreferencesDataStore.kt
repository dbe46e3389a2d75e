/*
 * Stores game progress and settings in a Preferences DataStore and exposes them as
 * GamePreferences. Reads go through preferencesFlow, which replaces an IOException with empty
 * preferences and fills each missing key with the same default GamePreferences declares;
 * getPreferences takes one snapshot. Each write is a suspend function that runs one edit
 * transaction, so completeLevel's several updates and debitCoins' check-and-subtract are applied
 * together. Completed levels and star scores are encoded as strings and decoded the same way both
 * on read and inside completeLevel.
 */
package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate is top-level so every use of a Context shares one DataStore for the
 * game_preferences file.
 */
val Context.gameDataStore: DataStore<Preferences> by preferencesDataStore(name = "game_preferences")

class GamePreferencesDataStore(private val dataStore: DataStore<Preferences>) {

    companion object {
        val KEY_CURRENT_LEVEL = intPreferencesKey("current_level_id")
        /**
         * Completed levels are saved as comma-separated ids and stars as semicolon-separated
         * id:stars pairs.
         */
        val KEY_COMPLETED_LEVELS = stringPreferencesKey("completed_levels")
        val KEY_LEVEL_STARS = stringPreferencesKey("level_stars")
        val KEY_COINS = intPreferencesKey("coins")
        val KEY_LATIN_HELP = booleanPreferencesKey("latin_help_enabled")
        val KEY_TOTAL_BONUS = intPreferencesKey("total_bonus_words")
        val KEY_VIBRATIONS = booleanPreferencesKey("vibrations_enabled")
        val KEY_SOUNDS = booleanPreferencesKey("sound_enabled")
    }

    val preferencesFlow: Flow<GamePreferences> = dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // A read failure gives empty preferences, so the map below yields all defaults
                // instead of ending the flow.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            val currentLevelId = preferences[KEY_CURRENT_LEVEL] ?: 1
            
            // Parse completed levels string (comma separated ints)
            val completedLevelsStr = preferences[KEY_COMPLETED_LEVELS] ?: ""
            val completedLevels = if (completedLevelsStr.isBlank()) {
                emptySet()
            } else {
                // Bad entries are dropped: "1,2,x" becomes {1, 2}.
                completedLevelsStr.split(",").mapNotNull { it.toIntOrNull() }.toSet()
            }

            // Parse stars mapping string "1:3;2:2;3:1"
            val starsStr = preferences[KEY_LEVEL_STARS] ?: ""
            val levelStars = if (starsStr.isBlank()) {
                emptyMap()
            } else {
                // Pairs without exactly one colon or with a non-number are dropped: "1:3;2:x;4"
                // becomes {1=3}.
                starsStr.split(";").mapNotNull { pair ->
                    val parts = pair.split(":")
                    if (parts.size == 2) {
                        val id = parts[0].toIntOrNull()
                        val score = parts[1].toIntOrNull()
                        if (id != null && score != null) id to score else null
                    } else null
                }.toMap()
            }

            GamePreferences(
                currentLevelId = currentLevelId,
                completedLevels = completedLevels,
                levelStars = levelStars,
                coins = preferences[KEY_COINS] ?: 0,
                isLatinHelpEnabled = preferences[KEY_LATIN_HELP] ?: false,
                totalBonusWords = preferences[KEY_TOTAL_BONUS] ?: 0,
                isVibrationsEnabled = preferences[KEY_VIBRATIONS] ?: true,
                isSoundEnabled = preferences[KEY_SOUNDS] ?: true
            )
        }

    suspend fun getPreferences(): GamePreferences {
        // The first emission is the current stored state.
        return preferencesFlow.first()
    }

    suspend fun setLatinHelp(enabled: Boolean) {
        dataStore.edit {
            it[KEY_LATIN_HELP] = enabled
        }
    }

    suspend fun setVibrationsEnabled(enabled: Boolean) {
        dataStore.edit {
            it[KEY_VIBRATIONS] = enabled
        }
    }

    suspend fun setSoundEnabled(enabled: Boolean) {
        dataStore.edit {
            it[KEY_SOUNDS] = enabled
        }
    }

    suspend fun setCurrentLevel(levelId: Int) {
        dataStore.edit {
            it[KEY_CURRENT_LEVEL] = levelId
        }
    }

    suspend fun completeLevel(
        levelId: Int,
        starsEarned: Int,
        coinsEarned: Int,
        bonusWordsFound: Int
    ) {
        // edit runs the whole block as one atomic write, so a reader never sees a level marked
        // completed without its stars or coins.
        dataStore.edit { prefs ->
            // 1. Mark completed
            val existingCompleted = (prefs[KEY_COMPLETED_LEVELS] ?: "").let {
                if (it.isBlank()) mutableSetOf() else it.split(",").mapNotNull { idx -> idx.toIntOrNull() }.toMutableSet()
            }
            existingCompleted.add(levelId)
            // Ids are stored sorted: completing 1 when "3" is saved writes "1,3".
            prefs[KEY_COMPLETED_LEVELS] = existingCompleted.sorted().joinToString(",")

            // 2. Update stars (only if the new stars score is better!)
            val existingStarsStr = prefs[KEY_LEVEL_STARS] ?: ""
            val existingStars = if (existingStarsStr.isBlank()) {
                mutableMapOf()
            } else {
                existingStarsStr.split(";").mapNotNull { pair ->
                    val parts = pair.split(":")
                    if (parts.size == 2) {
                        val id = parts[0].toIntOrNull()
                        val score = parts[1].toIntOrNull()
                        if (id != null && score != null) id to score else null
                    } else null
                }.toMap().toMutableMap()
            }
            val currentLevelStars = existingStars[levelId] ?: 0
            // The best score is kept: with 2 stored and 1 earned, 2 stays.
            existingStars[levelId] = maxOf(currentLevelStars, starsEarned)
            // Order follows the map: a level already stored keeps its place and a new level is
            // appended, e.g. "1:3" plus level 2 with 2 stars writes "1:3;2:2".
            prefs[KEY_LEVEL_STARS] = existingStars.entries.joinToString(";") { "${it.key}:${it.value}" }

            // 3. Increment coins and bonus stats
            val currentCoins = prefs[KEY_COINS] ?: 0
            prefs[KEY_COINS] = currentCoins + coinsEarned

            val currentTotalBonus = prefs[KEY_TOTAL_BONUS] ?: 0
            prefs[KEY_TOTAL_BONUS] = currentTotalBonus + bonusWordsFound

            // 4. Unlock next level (if current level matches the completed level)
            val currentUnlockedLevel = prefs[KEY_CURRENT_LEVEL] ?: 1
            // Only finishing the newest unlocked level unlocks the next: with level 5 current,
            // completing 3 leaves 5, completing 5 sets 6.
            if (currentUnlockedLevel == levelId) {
                prefs[KEY_CURRENT_LEVEL] = levelId + 1
            }
        }
    }

    suspend fun debitCoins(amount: Int): Boolean {
        // edit returns the new preferences, not a result, so the outcome is carried out of the
        // block in this variable.
        var success = false
        dataStore.edit { prefs ->
            val currentCoins = prefs[KEY_COINS] ?: 0
            // Spending the whole balance is allowed and leaves 0 coins; a shortfall changes
            // nothing and returns false.
            if (currentCoins >= amount) {
                prefs[KEY_COINS] = currentCoins - amount
                success = true
            } else {
                success = false
            }
        }
        return success
    }

    suspend fun clear() {
        dataStore.edit { 
            // Removing every key makes the next read return all defaults, level 1 included.
            it.clear()
        }
    }
}
