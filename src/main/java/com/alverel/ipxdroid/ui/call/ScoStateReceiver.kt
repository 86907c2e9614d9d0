package com.alverel.ipxdroid.ui.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log
import com.portsip.PortSipEnumDefine

private const val TAG = "InCallViewModel"

/**
 * Listens for Bluetooth SCO state changes and configures portsip audio routing accordingly.
 * On CONNECTED: enables BT SCO, re-inits audio manager, sets audio device to BLUETOOTH.
 * On DISCONNECTED or ERROR: unregisters itself.
 */
internal class ScoStateReceiver(
    private val audioManager: AudioManager,
    private val viewModel: InCallViewModel
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra gives null or -1. Neither matches a branch, so the
        // event is ignored.
        val state = intent?.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
        Log.d(TAG, "routeToBluetooth: SCO state=$state")
        when (state) {
            AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                audioManager.isBluetoothScoOn = true
                // Turning the engine's audio manager off and on again makes it pick up the SCO
                // route before BLUETOOTH is selected.
                viewModel.mEngine.enableAudioManager(false)
                viewModel.mEngine.enableAudioManager(true)
                viewModel.mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH)
                viewModel.unregisterScoReceiver()
            }

            // Other states, such as CONNECTING, keep the receiver registered.
            AudioManager.SCO_AUDIO_STATE_DISCONNECTED,
            AudioManager.SCO_AUDIO_STATE_ERROR -> {
                viewModel.unregisterScoReceiver()
            }
        }
    }
}
