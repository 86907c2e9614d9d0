package com.alverel.ipxdroid.service

import android.content.Intent
import android.net.Uri
import android.telecom.CallRedirectionService
import android.telecom.PhoneAccountHandle
import android.util.Log
import com.alverel.ipxdroid.ui.main.MainActivity

/**
 * Call redirection service: for each interactive outgoing call it launches the chooser activity,
 * which lets the **user** pick the system phone or IPX/SIP and then reports back through
 * [respond] or [cancelChooser].
 */
class IpxCallRedirectionService : CallRedirectionService() {

    override fun onPlaceCall(handle: Uri, initialPhoneAccount: PhoneAccountHandle, allowInteractiveResponse: Boolean) {
        // schemeSpecificPart drops the "tel:" scheme. A null part becomes "", which the next check
        // sends through unmodified.
        val number = handle.schemeSpecificPart.orEmpty()
        Log.d("IpxCallRedirectionSvc", "onPlaceCall: number=$number, interactive=$allowInteractiveResponse")

        // Telecom expects exactly one of placeCallUnmodified, redirectCall or cancelCall for each
        // onPlaceCall. Every path here ends in one of them.
        if (!allowInteractiveResponse || number.isEmpty()) {
            // No interaction allowed or no number — let the system place the call itself.
            placeCallUnmodified()
            return
        }

        // Remember the call and launch the chooser. The activity reports back once the user
        // picks the system phone or IPX.
        current = this
        pendingNumber = number
        val intent = Intent().apply {
            // Launched by class name. The chooser must read EXTRA_NUMBER and then call respond or
            // cancelChooser.
            setClassName(packageName, "com.alverel.ipxdroid.ui.redirection.CallRedirectionChooserActivity")
            putExtra(CallRedirectionExtras.EXTRA_NUMBER, number)
            // Starting an activity from a service context requires NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("IpxCallRedirectionSvc", "Failed to launch chooser, falling back to system phone: ${e.message}")
            current = null
            pendingNumber = null
            placeCallUnmodified()
        }
    }

    private fun finishWithChoice(useSip: Boolean, number: String) {
        // An empty number falls back to the system phone even when SIP was chosen.
        if (useSip && number.isNotEmpty()) {
            Log.d("IpxCallRedirectionSvc", "User picked IPX/SIP for $number — cancelling PSTN, launching SIP dialer")
            // Cancel the system call first. MainActivity then receives the number as
            // prefill_number with the AUTO_DIAL action.
            cancelCall()
            val launch = Intent(this, MainActivity::class.java).apply {
                action = "com.alverel.ipxdroid.action.AUTO_DIAL"
                putExtra("prefill_number", number)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(launch)
        } else {
            Log.d("IpxCallRedirectionSvc", "User picked system phone — placeCallUnmodified")
            placeCallUnmodified()
        }
    }

    companion object {
        @Volatile private var current: IpxCallRedirectionService? = null
        @Volatile private var pendingNumber: String? = null

        /** Resolve the pending chooser with the user's choice. */
        fun respond(useSip: Boolean) {
            // State is cleared before answering, so a repeated respond or cancelChooser is a no-op
            // and only the first choice reaches Telecom.
            val s = current ?: return
            val number = pendingNumber.orEmpty()
            current = null
            pendingNumber = null
            s.finishWithChoice(useSip, number)
        }

        /** User backed out of the chooser — place the call unmodified. */
        fun cancelChooser() {
            val s = current ?: return
            current = null
            pendingNumber = null
            s.placeCallUnmodified()
        }
    }
}
