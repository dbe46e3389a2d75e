/*
 * Hosts the whole game UI in one activity: it builds the dictionary, level and preference objects
 * by hand, then switches among home, level-map and gameplay screens with a Compose state variable.
 * Preferences flow from the DataStore into every screen as state. Each screen's toggle callbacks
 * write back to the same store, so a change made on any screen shows on all of them. Picking a
 * level asks the shared view model to load it before gameplay is shown, and system back steps from
 * gameplay to the map, then to home.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.data.DictionaryRepository
import com.example.data.GamePreferences
import com.example.data.GamePreferencesDataStore
import com.example.data.LevelRepository
import com.example.data.gameDataStore
import com.example.ui.game.GameScreen
import com.example.ui.game.GameViewModel
import com.example.ui.home.HomeScreen
import com.example.ui.map.LevelMapScreen
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Manual dependency wiring
        val dictionaryRepo = DictionaryRepository.fromAssets(applicationContext)
        // The level repository is given the same dictionary instance the view model uses, so both
        // work from one loaded word list.
        val levelRepo = LevelRepository(dictionaryRepo)
        val dataStore = GamePreferencesDataStore(applicationContext.gameDataStore)
        // Built directly once per onCreate and captured by the composition, so all three screens
        // share one instance and its loaded level.
        val gameViewModel = GameViewModel(
            dictionaryRepository = dictionaryRepo,
            levelRepository = levelRepo,
            dataStore = dataStore
        )

        setContent {
            MyApplicationTheme {
                // Current screen kept in local state
                var selectedScreen by remember { mutableStateOf(ScreenState.HOME) }

                // Until the DataStore emits, screens see a default-constructed GamePreferences;
                // each later emission recomposes every screen that reads it.
                val preferences by dataStore.preferencesFlow.collectAsState(initial = GamePreferences())
                // Preference writes are launched in this composition-bound scope, so click
                // handlers return at once and pending writes are cancelled if the composition is
                // disposed.
                val scope = rememberCoroutineScope()

                // Only the branch matching selectedScreen is composed; changing it disposes the
                // old screen and its BackHandler.
                when (selectedScreen) {
                    ScreenState.HOME -> {
                        HomeScreen(
                            preferences = preferences,
                            onPlayClick = {
                                selectedScreen = ScreenState.LEVEL_MAP
                            },
                            onToggleSound = { enabled ->
                                scope.launch { dataStore.setSoundEnabled(enabled) }
                            },
                            onToggleVibration = { enabled ->
                                scope.launch { dataStore.setVibrationsEnabled(enabled) }
                            },
                            onToggleLatinHelp = { enabled ->
                                scope.launch { dataStore.setLatinHelp(enabled) }
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    ScreenState.LEVEL_MAP -> {
                        // A back handler exists only on the map and gameplay branches, so back on
                        // HOME falls through to the activity's default handling.
                        BackHandler {
                            selectedScreen = ScreenState.HOME
                        }
                        // Runs on every recomposition of this branch, for example after each
                        // preference change.
                        val levels = levelRepo.getAllLevels()
                        // On level selection the view model is told to load the level first, so
                        // GameScreen is composed against the chosen level.
                        LevelMapScreen(
                            levels = levels,
                            preferences = preferences,
                            onSelectLevel = { levelId ->
                                gameViewModel.loadLevel(levelId)
                                selectedScreen = ScreenState.GAME_PLAY
                            },
                            onToggleSound = { enabled ->
                                scope.launch { dataStore.setSoundEnabled(enabled) }
                            },
                            onToggleVibrations = { enabled ->
                                scope.launch { dataStore.setVibrationsEnabled(enabled) }
                            },
                            onToggleLatinHelp = { enabled ->
                                scope.launch { dataStore.setLatinHelp(enabled) }
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                    ScreenState.GAME_PLAY -> {
                        BackHandler {
                            // System back and the screen's own back button both return to the
                            // level map.
                            selectedScreen = ScreenState.LEVEL_MAP
                        }
                        GameScreen(
                            viewModel = gameViewModel,
                            onBackClick = { selectedScreen = ScreenState.LEVEL_MAP },
                            preferences = preferences,
                            onToggleSound = { enabled ->
                                scope.launch { dataStore.setSoundEnabled(enabled) }
                            },
                            onToggleVibration = { enabled ->
                                scope.launch { dataStore.setVibrationsEnabled(enabled) }
                            },
                            onToggleLatinHelp = { enabled ->
                                scope.launch { dataStore.setLatinHelp(enabled) }
                            },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}
