/*
 * When the device finishes booting, this receiver starts the SIP foreground service with its
 * register action, so SIP registration happens without the user opening the app.
 */
package com.alverel.ipxdroid.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

class BootReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent and any other broadcast are ignored. The quick-boot power-on action is
        // accepted as well as the standard boot action.
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED ||
            intent?.action == "android.intent.action.QUICKBOOT_POWERON") {
            Log.d(TAG, "Boot completed, starting PortSipService for SIP registration")

            // Start the service with the REGISTER action
            val serviceIntent = Intent(context, PortSipService::class.java).apply {
                action = PortSipService.ACTION_REGISTER
            }

            // Starting a foreground service can throw, for example when the platform refuses the
            // start. The failure is only logged and the broadcast still completes.
            try {
                ContextCompat.startForegroundService(context, serviceIntent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start PortSipService on boot: ${e.message}")
            }
        }
    }
}
