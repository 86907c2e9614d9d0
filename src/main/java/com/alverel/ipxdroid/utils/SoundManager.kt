package com.alverel.ipxdroid.utils

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log

/**
 * Local tones: a short DTMF tone for each dial pad key, and the ring-back tone heard while an
 * outgoing call rings.
 */
object SoundManager {
    private const val TAG = "SoundManager"
    private const val VOLUME = 80
    private const val DTMF_DURATION_MS = 150

    private var dtmfGenerator: ToneGenerator? = null
    private var ringBackGenerator: ToneGenerator? = null

    fun startDtmfTone(key: Char) {
        val tone = when (key) {
            // TONE_DTMF_0 to TONE_DTMF_9 are consecutive.
            in '0'..'9' -> ToneGenerator.TONE_DTMF_0 + (key - '0')
            '*' -> ToneGenerator.TONE_DTMF_S
            '#' -> ToneGenerator.TONE_DTMF_P
            else -> return
        }
        val generator = dtmfGenerator ?: create(AudioManager.STREAM_DTMF)?.also { dtmfGenerator = it } ?: return
        generator.startTone(tone, DTMF_DURATION_MS)
    }

    /** Plays until stopRingBackTone. */
    fun startRingBackTone() {
        val generator = ringBackGenerator ?: create(AudioManager.STREAM_VOICE_CALL)?.also { ringBackGenerator = it } ?: return
        generator.startTone(ToneGenerator.TONE_SUP_RINGTONE)
    }

    fun stopRingBackTone() {
        ringBackGenerator?.stopTone()
    }

    /** Null when the device has no tone generator to give; the tone is then skipped. */
    private fun create(streamType: Int): ToneGenerator? = try {
        ToneGenerator(streamType, VOLUME)
    } catch (e: RuntimeException) {
        Log.e(TAG, "ToneGenerator unavailable: ${e.message}")
        null
    }
}
