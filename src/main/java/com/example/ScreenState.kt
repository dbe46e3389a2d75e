/*
 * Names the three screens the app can be on.
 */
package com.example

enum class ScreenState {
    HOME,
    LEVEL_MAP,
    GAME_PLAY
}
