/*
 * All three public calls share one private play method and differ only in tone type and vibration
 * length.
 */
package com.example.ui.util

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Short tones and vibrations for game events. Each call plays only what its flags allow, so the
 * caller passes the stored sound and vibration settings. release() frees the tone generator.
 */
class GameSoundManager(context: Context) {

    /**
     * Volume 80 on the generator's 0 to 100 scale; the generator is created once and reused by
     * every call.
     */
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, 80)
    /**
     * Null when the device offers no vibrator service, in which case vibrations are skipped
     * silently.
     */
    private val vibrator: Vibrator? = context.getSystemService(Vibrator::class.java)

    /** A target or bonus word was found. */
    fun playWordFound(soundEnabled: Boolean, vibrationsEnabled: Boolean) =
        play(ToneGenerator.TONE_PROP_ACK, 40L, soundEnabled, vibrationsEnabled)

    /** The word was unknown or already found. */
    fun playWordRejected(soundEnabled: Boolean, vibrationsEnabled: Boolean) =
        play(ToneGenerator.TONE_PROP_NACK, 120L, soundEnabled, vibrationsEnabled)

    /** The last target word of the level was found. */
    fun playLevelComplete(soundEnabled: Boolean, vibrationsEnabled: Boolean) =
        play(ToneGenerator.TONE_CDMA_CONFIRM, 250L, soundEnabled, vibrationsEnabled)

    /**
     * Every tone lasts 150 ms; only the vibration length varies: 40 ms for a found word, 120 for a
     * rejection, 250 for level completion.
     */
    private fun play(tone: Int, vibrationMillis: Long, soundEnabled: Boolean, vibrationsEnabled: Boolean) {
        if (soundEnabled) {
            toneGenerator.startTone(tone, 150)
        }
        if (vibrationsEnabled) {
            vibrator?.vibrate(VibrationEffect.createOneShot(vibrationMillis, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    fun release() {
        toneGenerator.release()
    }
}
