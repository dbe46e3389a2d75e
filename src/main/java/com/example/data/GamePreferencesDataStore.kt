package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level, since two DataStores on one file fail.
 */
val Context.gameDataStore: DataStore<Preferences> by preferencesDataStore(name = "game_preferences")
