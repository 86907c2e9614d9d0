/*
 * Ends a call through the view model's engine, then asks PortSipService to store a call record for
 * it.
 */
package com.alverel.ipxdroid.ui.call

import android.app.Application
import android.content.Intent
import android.util.Log
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.utils.CallStateFlag

private const val TAG = "InCallViewModel"

internal fun InCallViewModel.hangUpAndSaveRecord(
    hangupSessionId: Long,
    remote: String?,
    direction: String?,
    state: CallStateFlag?,
    startTime: Long
) {
    Log.d(TAG, "hangupCall: Calling mEngine.hangUp($hangupSessionId)")
    // The result is only logged, so a record is saved even if hangUp failed.
    val result = mEngine.hangUp(hangupSessionId)
    Log.d(TAG, "hangupCall: mEngine.hangUp returned $result")

    // With a null or empty remote party, no record is sent.
    if (!remote.isNullOrEmpty()) {
        Log.d(TAG, "hangupCall: Saving call record for $remote")
        val context = getApplication<Application>()
        val saveIntent =
            Intent(context, PortSipService::class.java).apply {
                action = PortSipService.ACTION_SAVE_CALL_RECORD
                putExtra("remote", remote)
                putExtra("direction", direction)
                // The enum travels as its name string, or null when state is null.
                putExtra("state", state?.name)
                putExtra("startTime", startTime)
            }
        context.startService(saveIntent)
    }
}
