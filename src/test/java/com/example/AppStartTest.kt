/*
 * Launches the app and checks that the home screen and its play button are displayed.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Starts the app as its launcher does and shows the Home screen (the README's start command). */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val closeApps = CloseAppsRule()

    @Test
    fun startShowsHome() {
        launchApp()
        compose.onNodeWithTag("home_screen").assertIsDisplayed()
        compose.onNodeWithText("Jouer").assertIsDisplayed()
        // Prints the root's semantics tree to standard output, so the screen's nodes can be read
        // in the test log.
        println(compose.onRoot().printToString())
    }
}
