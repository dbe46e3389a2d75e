/*
 * Helpers shared by the app-level tests. They reach the same preferences store that MainActivity
 * uses, reset and seed it before launching the activity, and record each launched scenario so that
 * CloseAppsRule can close it after the test. They also drive Compose navigation by test tag. The
 * usual order is launchApp (or startApp on a store already prepared), then openLevel or
 * openLevelFromMap.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.GamePreferences
import com.example.data.GamePreferencesDataStore
import com.example.data.gameDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** The app's own store, as MainActivity opens it. */
fun appStore(): GamePreferencesDataStore =
    GamePreferencesDataStore(ApplicationProvider.getApplicationContext<Context>().gameDataStore)

/**
 * Blocks the calling thread until the store answers, so tests can poll it inside waitUntil
 * conditions.
 */
fun storedPreferences(): GamePreferences = runBlocking { appStore().getPreferences() }

/**
 * Shared by startApp and CloseAppsRule, and emptied only by the rule's after.
 */
private val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts the app as its launcher does, on whatever the store holds. */
fun startApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

/** Clears the process-wide store, lets the test prepare it, then starts the app. */
fun launchApp(prepare: suspend GamePreferencesDataStore.() -> Unit = {}): ActivityScenario<MainActivity> {
    // Clearing first means each test starts from default preferences, whatever an earlier test in
    // the same process stored.
    runBlocking { appStore().apply { clear(); prepare() } }
    return startApp()
}

/** Closes every activity that the test started, so none outlives it. */
class CloseAppsRule : ExternalResource() {
    /**
     * The list is emptied after closing, so the next test does not close the same scenarios again.
     */
    override fun after() = launched.forEach { it.close() }.also { launched.clear() }
}

/**
 * Fails after five seconds if no node with the tag has appeared.
 */
fun ComposeTestRule.waitForTag(tag: String) =
    waitUntil(5_000) { onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

/** Home → map → the given level. */
fun ComposeTestRule.openLevel(levelId: Int) {
    onNodeWithTag("button_play").performClick()
    openLevelFromMap(levelId)
}

fun ComposeTestRule.openLevelFromMap(levelId: Int) {
    waitForTag("level_$levelId")
    onNodeWithTag("level_$levelId").performClick()
    waitForTag("game_screen")
}
