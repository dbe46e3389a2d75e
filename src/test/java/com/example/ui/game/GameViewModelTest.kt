/*
 * Tests GameViewModel on the shipped dictionary, with or without a store backed by a DataStore
 * file in a temporary folder. It covers hint costs, already-found words, star scoring, replay
 * rewards, the bounds of level navigation and custom targets. The view model sets up level 1 when
 * it is built, and words are entered by selecting wheel tiles as taps would. Store writes happen
 * asynchronously, so tests poll with waitFor, or sleep, before reading the store.
 */
package com.example.ui.game

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.example.data.DictionaryRepository
import com.example.data.GamePreferences
import com.example.data.GamePreferencesDataStore
import com.example.shippedWords
import com.example.word
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** Under Robolectric: coroutines look up Android classes, which the plain JVM cannot load. */
@RunWith(AndroidJUnit4::class)
class GameViewModelTest {
    @get:Rule val folder = TemporaryFolder()

    private val prefs by lazy { PreferenceDataStoreFactory.create { folder.newFile("vm.preferences_pb").also { it.delete() } } }
    private val store by lazy { GamePreferencesDataStore(prefs) }

    private fun viewModel(withStore: Boolean = false) =
        GameViewModel(DictionaryRepository(shippedWords), dataStore = if (withStore) store else null)

    /** Picks the word's letters on the wheel, as taps do, then submits. */
    private fun GameViewModel.enter(tifinagh: String) {
        tifinagh.forEach { glyph ->
            val s = uiState.value
            // Picks the first tile that holds the glyph and is not yet selected, so the two ⴰ in
            // ⴰⵎⴰⵏ use different tiles. It throws if no such tile is left.
            selectTile(s.wheelLetters.indices.first { s.wheelLetters[it].glyph == glyph && it !in s.selectedIndices })
        }
        submitComposition()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to five seconds, then fails with a timed-out message.
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun hintCostsTurnFreeAtTheFailedAttemptThresholds() {
        // The letter hint turns free at 5 failed attempts and the translation hint at 3; below
        // those counts they cost 25 and 10.
        assertEquals(listOf(25, 25, 0), listOf(0, 4, 5).map { GameUiState(failedAttemptsCount = it).letterHintCost })
        assertEquals(listOf(10, 10, 0), listOf(0, 2, 3).map { GameUiState(failedAttemptsCount = it).translationHintCost })
    }

    @Test
    fun alreadyFoundTargetShakesWithoutCountingAFailure() {
        val vm = viewModel()
        vm.enter("ⴰⵎⴰⵏ")
        vm.enter("ⴰⵎⴰⵏ")
        val s = vm.uiState.value
        assertEquals("Mot déjà trouvé !", s.messageToast)
        assertTrue(s.shakeTrigger > 0)
        // Re-entering a found word triggers the shake and message but is not counted as a failure,
        // and the balance stays at the 5 coins from the first entry.
        assertEquals(0, s.failedAttemptsCount)
        assertEquals(5, s.playerCoins)
    }

    @Test
    fun starsFollowHintsAndBonusWords() {
        // Level 3: targets amud and tini; adu is a bonus word.
        fun stars(play: GameViewModel.() -> Unit) = viewModel().run {
            loadLevel(3)
            play()
            enter("ⴰⵎⵓⴷ")
            enter("ⵜⵉⵏⵉ")
            uiState.value.also { assertTrue(it.isLevelCompleted) }.starsEarned
        }
        // A bonus word lifts a clean run to 3 stars. A translation hint, free after three failed
        // attempts, drops it to 1.
        assertEquals(3, stars { enter("ⴰⴷⵓ") })
        assertEquals(2, stars { })
        assertEquals(1, stars { repeat(3) { enter("ⵎⴰ") }; useHintTranslation() })
    }

    @Test
    fun replayEarnsNothingAndStoresNothing() {
        // Stored coins first, so the view model's own read of the store can be waited for.
        runBlocking { store.completeLevel(levelId = 50, starsEarned = 1, coinsEarned = 30, bonusWordsFound = 0) }
        val vm = viewModel(withStore = true)
        // The view model reads the store asynchronously; waiting for the 30 coins makes sure the
        // gains below are added to them.
        waitFor { vm.uiState.value.playerCoins == 30 }
        vm.enter("ⴰⵎⴰⵏ")
        vm.enter("ⴰⴽⴰⵍ")
        // Two targets at 5 coins each: 30 + 10 = 40.
        assertEquals(40, vm.uiState.value.playerCoins)
        waitFor { runBlocking { store.getPreferences() }.coins == 40 }
        vm.replayCurrentLevel()
        assertTrue(vm.uiState.value.isReplayingLevel)
        vm.enter("ⴰⵎⴰⵏ")
        vm.enter("ⴰⴽⴰⵍ")
        assertEquals(0, vm.uiState.value.coinsEarnedInLevel)
        assertEquals(40, vm.uiState.value.playerCoins)
        // Leaves time for any pending write to land before the stored balance is checked.
        Thread.sleep(300)
        assertEquals(40, runBlocking { store.getPreferences() }.coins)
        // Level 1 is stored as completed: it is a replay even when the store answers after level 1 is set up.
        val late = object : DataStore<Preferences> by prefs { override val data = prefs.data.onStart { delay(300) } }
        val again = GameViewModel(DictionaryRepository(shippedWords), dataStore = GamePreferencesDataStore(late))
        waitFor { again.uiState.value.isReplayingLevel }
    }

    @Test
    fun levelNavigationStopsAtFiftyAndIgnoresUnknownIds() {
        val vm = viewModel()
        vm.loadLevel(50)
        vm.goToNextLevel()
        assertEquals(50, vm.uiState.value.currentLevelId)
        val before = vm.uiState.value
        vm.loadLevel(51)
        // An unknown id leaves the whole state unchanged.
        assertEquals(before, vm.uiState.value)
    }

    @Test
    fun customTargetsReplaceTheBoardIgnoreAnEmptyListAndStoreNoProgress() {
        // No dictionary is passed; the board comes only from the given targets.
        val vm = GameViewModel(initialTargets = listOf(word("fus")), dataStore = store)
        // An empty list is ignored, so fus stays the only target and the wheel holds just its
        // three letters.
        vm.setupCustomTargets(emptyList())
        assertEquals(listOf(word("fus")), vm.uiState.value.targetWords)
        assertEquals("ⴼⵓⵙ", vm.uiState.value.wheelLetters.joinToString("") { it.glyph.toString() })
        // A completed custom challenge is no level: nothing is stored.
        vm.enter("ⴼⵓⵙ")
        assertTrue(vm.uiState.value.isLevelCompleted)
        Thread.sleep(300)
        assertEquals(GamePreferences(), runBlocking { store.getPreferences() })
    }
}
