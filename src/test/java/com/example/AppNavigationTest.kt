/*
 * Drives the real app through user taps and checks both what each screen shows and what the
 * preference store holds. The tests launch the activity themselves rather than through the compose
 * rule, and checkSettingsThenFlip is the shared step that compares the open settings dialog with
 * the store, flips one switch and closes the dialog. One test completes level 1 and then starts a
 * fresh activity to show that the progress survives.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Home, settings, about and the level map, run through MainActivity as a user does. */
@RunWith(AndroidJUnit4::class)
class AppNavigationTest {
    /**
     * An empty rule starts no activity, which lets each test launch and close the app on its own.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closeApps = CloseAppsRule()

    /**
     * Sends back through the activity's dispatcher inside onActivity, which runs on the main
     * thread.
     */
    private fun ActivityScenario<MainActivity>.pressBack() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Checks the open settings dialog against the store, then flips one switch and waits for the write. */
    private fun ComposeTestRule.checkSettingsThenFlip(tag: String) {
        // The snapshot taken before the flip is what both the switch checks and the wait compare
        // against.
        val stored = storedPreferences()
        listOf("switch_sound" to stored.isSoundEnabled, "switch_vibrations" to stored.isVibrationsEnabled,
            "switch_latin_help" to stored.isLatinHelpEnabled).forEach { (switch, on) ->
            onNodeWithTag(switch).apply { if (on) assertIsOn() else assertIsOff() }
        }
        onNodeWithTag(tag).performClick()
        // Any change from the snapshot ends the wait; the test fails after five seconds if the
        // store never changes.
        waitUntil(5_000) { storedPreferences() != stored }
        onNodeWithTag("button_close_settings").performClick()
    }

    @Test
    fun playOpensMapWithChaptersAndLocksAndBackReturnsHome() {
        val scenario = launchApp()
        compose.onNodeWithText("Jouer").performClick()
        compose.onNodeWithTag("level_map_screen").assertIsDisplayed()
        compose.onNodeWithText("0").assertIsDisplayed()
        compose.onNodeWithContentDescription("Niveau 1 disponible").assertIsDisplayed()
        // Tapping a locked level must leave the map on screen.
        compose.onNodeWithContentDescription("Niveau 2 verrouillé", substring = true).performClick()
        compose.onNodeWithTag("level_map_screen").assertIsDisplayed()
        // Each chapter title is scrolled into view before checking that its chapter number is
        // shown.
        listOf("NATURE", "CORPS", "FAMILLE", "ANIMAUX & HABITAT", "CULTURE & SOCIETE").forEachIndexed { i, title ->
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title))
            compose.onNodeWithText("Chapitre ${i + 1}").assertIsDisplayed()
        }
        compose.onAllNodesWithText("0 / 10").onFirst().assertIsDisplayed()
        scenario.pressBack()
        compose.onNodeWithTag("home_screen").assertIsDisplayed()
    }

    @Test
    fun settingsFromEveryScreenWriteTheStoreAndShowIt() {
        launchApp()
        compose.onNodeWithText("Paramètres").performClick()
        compose.checkSettingsThenFlip("switch_sound")
        compose.onNodeWithText("Jouer").performClick()
        compose.onNodeWithTag("button_settings").performClick()
        compose.checkSettingsThenFlip("switch_vibrations")
        compose.openLevelFromMap(1)
        compose.onNodeWithTag("button_game_settings").performClick()
        compose.checkSettingsThenFlip("switch_latin_help")
        val stored = storedPreferences()
        // One flip each leaves sound and vibrations off and Latin help on, which holds only if the
        // store started with sound and vibrations on and Latin help off.
        check(!stored.isSoundEnabled && !stored.isVibrationsEnabled && stored.isLatinHelpEnabled)
    }

    @Test
    fun aboutShowsTextAndCloses() {
        launchApp()
        compose.onNodeWithText("À propos").performClick()
        compose.onNodeWithText("À propos d'Awal Tamasheq").assertIsDisplayed()
        compose.onNodeWithText("Fermer").performClick()
        compose.onNodeWithText("À propos d'Awal Tamasheq").assertDoesNotExist()
    }

    @Test
    fun levelOpensGameAndBackOrArrowReturnsToMap() {
        val scenario = launchApp()
        compose.openLevel(1)
        compose.onNodeWithTag("game_level_title").assertTextEquals("Niveau 1")
        scenario.pressBack()
        compose.onNodeWithTag("level_map_screen").assertIsDisplayed()
        compose.openLevelFromMap(1)
        compose.onNodeWithContentDescription("Retour à la carte").performClick()
        compose.onNodeWithTag("level_map_screen").assertIsDisplayed()
    }

    @Test
    fun progressLastsInANewActivity() {
        val first = launchApp()
        compose.openLevel(1)
        // Two words are entered by tile index and submitted; the wait then expects the stored
        // current level to have moved to 2.
        listOf(listOf(0, 4, 1, 5), listOf(0, 2, 1, 3)).forEach { word ->
            word.forEach { compose.onNodeWithTag("letter_tile_$it").performClick() }
            compose.onNodeWithTag("button_submit").performClick()
        }
        compose.waitUntil(5_000) { storedPreferences().currentLevelId == 2 }
        // Closing the first scenario before starting again means the map must show progress read
        // from the store rather than from the closed activity.
        first.close()
        startApp()
        compose.onNodeWithText("Jouer").performClick()
        compose.onNodeWithContentDescription("Niveau 1 complété, 2 étoiles obtenues").assertIsDisplayed()
        compose.onNodeWithContentDescription("Niveau 2 disponible").assertIsDisplayed()
        compose.onNodeWithText("1 / 10").assertIsDisplayed()
        compose.onNodeWithText("10").assertIsDisplayed()
    }
}
