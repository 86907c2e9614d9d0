/*
 * Tests IpxCallRedirectionService through Robolectric's call-redirection shadow. place() hands the
 * service an outgoing call and returns any activity it started. result() reads the decision the
 * service reported, and chooser() checks the started activity is CallRedirectionChooserActivity
 * and sets it up from that intent. Choosing IPX cancels the system call and opens MainActivity's
 * dial pad with the number. Every other path places the call unmodified: the phone button, backing
 * out and destroying the chooser, a non-interactive call, or an empty number.
 */
package com.alverel.ipxdroid.service

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.telecom.PhoneAccountHandle
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import android.widget.TextView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.redirection.CallRedirectionChooserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCallRedirectionService
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType.CANCEL_CALL
import org.robolectric.shadows.ShadowCallRedirectionService.RedirectionResult.RedirectionResultType.PLACE_CALL_UNMODIFIED

@RunWith(RobolectricTestRunner::class)
class IpxCallRedirectionServiceTest {

    private val service = Robolectric.buildService(IpxCallRedirectionService::class.java).create().get()

    /** Telecom hands the service an outgoing call; returns the activity it started, if any. */
    private fun place(handle: String, interactive: Boolean = true): Intent? {
        // The shadow keeps its result across calls, so it is cleared first; otherwise result()
        // could read the previous call's decision.
        ShadowCallRedirectionService.reset()
        val account = PhoneAccountHandle(ComponentName("com.android.phone", "Telephony"), "sim1")
        // The interactive flag comes from telecom; when it is false, no chooser is expected at
        // all.
        shadowOf(service).placeCall(Uri.parse(handle), account, interactive)
        idle()
        return shadowOf(TestSupport.app()).nextStartedActivity
    }

    private fun result(): RedirectionResultType? =
        shadowOf(service).redirectionResult.orElse(null)?.redirectionResultType

    private fun chooser(intent: Intent?): ActivityController<CallRedirectionChooserActivity> {
        assertEquals(CallRedirectionChooserActivity::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(CallRedirectionChooserActivity::class.java, intent).setup()
    }

    @Test
    fun choosingIpxCancelsTheCallAndDialsIt() {
        TestSupport.saveAccount()
        val chooser = chooser(place("tel:+886 (2) 2345-6789")).get()
        assertEquals("+886 (2) 2345-6789", chooser.findViewById<TextView>(R.id.tvNumber).text.toString())
        // Showing the chooser alone must not decide anything.
        assertNull(result())

        chooser.findViewById<TextView>(R.id.btnIpx).performClick()
        assertEquals(CANCEL_CALL, result())
        val dial = shadowOf(TestSupport.app()).nextStartedActivity
        assertEquals("com.alverel.ipxdroid.action.AUTO_DIAL", dial.action)
        val controller = Robolectric.buildActivity(MainActivity::class.java, dial).setup()
        idle()
        val main = controller.get()
        // "+886 (2) 2345-6789" must reach the dial pad as "+886223456789": spaces, brackets and
        // the dash go, and the leading plus stays.
        assertEquals("+886223456789", main.findViewById<EditText>(R.id.etsipaddress).text.toString())
        // The prefilled dial pad took the start one's place; from another screen it opens too.
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertNull(nav.previousBackStackEntry)
        nav.navigate(R.id.nav_history)
        // A second AUTO_DIAL arrives while the activity runs; the value of its prefill_number
        // extra is what the dial pad must show.
        controller.newIntent(Intent(dial).putExtra("prefill_number", "8002"))
        idle()
        // Coming back from History, the dial pad must be the only back-stack entry again, not
        // stacked on top of History.
        assertEquals(listOf(R.id.nav_dialpad, null), listOf(nav.currentDestination?.id, nav.previousBackStackEntry))
        assertEquals("8002", main.findViewById<EditText>(R.id.etsipaddress).text.toString())
    }

    @Test
    fun otherwiseTheCallIsPlacedUnmodified() {
        chooser(place("tel:0912345678")).get().findViewById<TextView>(R.id.btnPhone).performClick()
        assertEquals(PLACE_CALL_UNMODIFIED, result())
        assertNull(shadowOf(TestSupport.app()).nextStartedActivity)

        val backedOut = chooser(place("tel:0912345678"))
        backedOut.get().onBackPressedDispatcher.onBackPressed()
        // A back press alone leaves no decision; the unmodified result only appears once the
        // chooser is destroyed.
        assertNull(result())
        backedOut.pause().stop().destroy()
        assertEquals(PLACE_CALL_UNMODIFIED, result())
        assertNull(shadowOf(TestSupport.app()).nextStartedActivity)

        // Neither a non-interactive call nor "tel:" with no number may start the chooser.
        assertNull(place("tel:0912345678", interactive = false))
        assertEquals(PLACE_CALL_UNMODIFIED, result())
        assertNull(place("tel:"))
        assertEquals(PLACE_CALL_UNMODIFIED, result())
    }
}
