/*
 * Drives the whole app through MainActivity under Robolectric, checking the game screen against
 * the shipped dictionary. It covers composing by taps and by drag, submitting target, bonus and
 * unknown words, hint pricing and the free-hint threshold, level completion with the stored
 * progress, and sound and vibration feedback. Each test resets the store through launchApp,
 * navigates with openLevel, then acts on nodes by test tag; the private helpers turn wheel tile
 * indices into taps. Coins are checked both on screen and in the store, with waits because the
 * store is written asynchronously.
 */
package com.example

import android.content.Context
import android.os.Vibrator
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

/**
 * The game jobs, run through MainActivity on the shipped dictionary. Level 1's wheel is
 * ⴰ ⴰ ⴽ ⵍ ⵎ ⵏ (tiles 0..5): aman = 0 4 1 5, akal = 0 2 1 3. Level 3's is ⴰ ⴷ ⵉ ⵉ ⵎ ⵏ ⵓ ⵜ:
 * amud = 0 4 6 1 is a target, adu = 0 1 6 a bonus word.
 */
@RunWith(AndroidJUnit4::class)
class GameScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closeApps = CloseAppsRule()

    /**
     * Indices are wheel positions, not letters: on level 1, tap(0, 4) presses ⴰ then ⵎ.
     */
    private fun tap(vararg tiles: Int) = tiles.forEach { compose.onNodeWithTag("letter_tile_$it").performClick() }

    private fun submit(vararg tiles: Int) {
        tap(*tiles)
        compose.onNodeWithTag("button_submit").performClick()
    }

    private fun bar(): SemanticsNodeInteraction = compose.onNodeWithTag("composition_bar")

    /**
     * Reads the glyph node of each tile from the unmerged tree. Only six tiles are read, the size
     * of level 1's wheel.
     */
    private fun wheelGlyphs() = (0..5).map {
        compose.onNodeWithTag("letter_tile_tifinagh_$it", useUnmergedTree = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString()
    }

    /**
     * The assertion failure is caught and retried, because the counter updates asynchronously; the
     * wait gives up after five seconds.
     */
    private fun waitForCoins(coins: Int) =
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithTag("game_coins").assertTextEquals("$coins") }.isSuccess }

    @Test
    fun composeWithTilesUndoClearAndShuffle() {
        launchApp { setLatinHelp(true) }
        compose.openLevel(1)
        tap(0, 4)
        bar().assertTextContains("ⴰⵎ")
        compose.onNodeWithTag("composition_latin_text", useUnmergedTree = true).assertTextEquals("am")
        compose.onNodeWithTag("button_undo").performClick()
        bar().assertTextContains("ⴰ")
        compose.onNodeWithTag("button_clear").performClick()
        // After clearing, the bar shows an ellipsis placeholder instead of letters.
        bar().assertTextContains("…")
        val before = wheelGlyphs()
        compose.onNodeWithTag("button_shuffle").performClick()
        // Shuffle may reorder the tiles but must keep the same multiset of glyphs, so the sorted
        // lists are compared.
        assertEquals(before.sorted(), wheelGlyphs().sorted())
    }

    @Test
    fun dragAcrossTilesComposesAndSubmits() {
        launchApp()
        compose.openLevel(1)
        val centers = listOf(0, 4, 1, 5).map {
            compose.onNodeWithTag("letter_tile_$it").fetchSemanticsNode().boundsInRoot.center
        }
        compose.onRoot().performTouchInput {
            down(centers[0])
            // Three 10-pixel steps begin the drag before the pointer jumps to the other tile
            // centers, and the word found must still be exactly ⴰⵎⴰⵏ.
            repeat(3) { moveBy(Offset(10f, 0f)) }
            centers.drop(1).forEach { moveTo(it) }
            up()
        }
        compose.onNodeWithContentDescription("Mot trouvé ⴰⵎⴰⵏ").assertExists()
    }

    @Test
    fun submitTargetBonusAndUnknownWords() {
        // Level 3 must be reachable on the map, so the stored current level is raised before
        // launch.
        launchApp { setCurrentLevel(3) }
        compose.openLevel(3)
        waitForCoins(0)
        submit(0, 4, 6, 1)
        compose.onNodeWithContentDescription("Mot trouvé ⴰⵎⵓⴷ").assertExists()
        // A target word pays 5 coins and a bonus word 10, so the counter goes 0, 5, 15.
        waitForCoins(5)
        submit(0, 1, 6)
        compose.onNodeWithTag("bonus_count").assertTextEquals("Mots bonus : 1")
        compose.onNodeWithTag("bonus_message").assertTextEquals("Mot bonus découvert : vent (+10 pièces)")
        waitForCoins(15)
        // Three unknown words are three failed attempts: the translation hint turns free.
        repeat(3) { submit(4, 0) }
        // Each unknown submission leaves the bar back at the placeholder.
        bar().assertTextContains("…")
        compose.onNodeWithTag("button_hint_translation").assertTextEquals("Traduction · Gratuit")
        // Only the label changed; no hint was used, so the balance is still 15.
        compose.onNodeWithTag("game_coins").assertTextEquals("15")
    }

    @Test
    fun hintsChargeRefuseAndTurnFree() {
        // Seeds a balance of 30 coins by storing level 50 as completed with a 30-coin reward.
        launchApp { completeLevel(50, 1, 30, 0) }
        compose.openLevel(1)
        waitForCoins(30)
        // Matches a node showing ⴰ inside the aman target row, which appears only once the letter
        // hint has revealed it.
        val revealedInAman = hasText("ⴰ") and hasAnyAncestor(hasTestTag("target_word_aman"))
        compose.onNodeWithTag("button_hint_letter").performClick()
        compose.onNode(revealedInAman, useUnmergedTree = true).assertExists()
        // The letter hint costs 25, so 30 drops to 5, too few for the 10-coin translation hint
        // that follows.
        waitForCoins(5)
        // Waiting on the stored balance checks that the debit was persisted, not only shown.
        compose.waitUntil(5_000) { storedPreferences().coins == 5 }
        compose.onNodeWithTag("button_hint_translation").performClick()
        compose.onNodeWithText("Pièces insuffisantes (10 pièces requises)").assertExists()
        compose.onNodeWithTag("translation_aman").assertDoesNotExist()
        // Three failed attempts make the translation hint free, so it now succeeds and the balance
        // stays at 5.
        repeat(3) { submit(4, 0) }
        compose.onNodeWithTag("button_hint_translation").performClick()
        compose.onNodeWithTag("translation_aman").assertTextEquals("eau")
        compose.onNodeWithTag("game_coins").assertTextEquals("5")
    }

    @Test
    fun completingLevelOneStoresProgressAndOpensNext() {
        launchApp()
        compose.openLevel(1)
        submit(0, 4, 1, 5)
        // The first target, aman, pays 5 coins; akal then completes the level.
        waitForCoins(5)
        submit(0, 2, 1, 3)
        compose.onNodeWithTag("level_complete_dialog").assertIsDisplayed()
        compose.onNodeWithContentDescription("2 étoiles").assertExists()
        // The +10 is the two targets at 5 coins each. The stored balance equals it because the
        // store started from defaults.
        compose.onNodeWithTag("level_coins_earned").assertTextEquals("+10 pièces")
        // The store is written after the dialog shows, so the completed set is polled before the
        // other fields are read.
        compose.waitUntil(5_000) { storedPreferences().completedLevels == setOf(1) }
        val stored = storedPreferences()
        // Completing level 1 moves the current level on to 2.
        assertEquals(2, stored.currentLevelId)
        assertEquals(mapOf(1 to 2), stored.levelStars)
        assertEquals(10, stored.coins)
        compose.onNodeWithTag("button_next_level").performClick()
        compose.onNodeWithTag("game_level_title").assertTextEquals("Niveau 2")
    }

    @Test
    fun feedbackFollowsSoundAndVibrationSettings() {
        // Robolectric's shadow vibrator records the duration of the last vibration, which the
        // asserts below read.
        val vibrator = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(Vibrator::class.java))
        launchApp()
        compose.openLevel(1)
        submit(0, 4, 1, 5)
        // A found target plays one tone and vibrates for 40 ms.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(40L, vibrator.milliseconds)
        compose.onNodeWithTag("button_game_settings").performClick()
        compose.onNodeWithTag("switch_sound").performClick()
        compose.onNodeWithTag("switch_vibrations").performClick()
        compose.waitUntil(5_000) { storedPreferences().let { !it.isSoundEnabled && !it.isVibrationsEnabled } }
        compose.onNodeWithTag("button_close_settings").performClick()
        // ⵎⴰ is not a word. With sound and vibrations now off, the tone count must stay at one and
        // the vibration at 40 ms.
        submit(4, 0)
        assertTrue(compose.onNodeWithTag("composition_bar").fetchSemanticsNode().config.contains(
            androidx.compose.ui.semantics.SemanticsProperties.Text))
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(40L, vibrator.milliseconds)
    }
}
