/*
 * Checks PortSipService from registration to call records under Robolectric. Registering with the
 * saved account must reach the engine's fields, the call manager's connection state,
 * MainViewModel's ui state and a toast. A boot broadcast or a push start registers again from
 * whatever is saved at that moment. The second test feeds ACTION_SAVE_CALL_RECORD starts and reads
 * the rows back from callDetailDao. It awaits them with waitUntil rather than a single idle().
 */
package com.alverel.ipxdroid.service

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.alverel.ipxdroid.TestSupport.waitUntil
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.SipConnectionState
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.main.MainViewModel
import com.alverel.ipxdroid.ui.main.MainViewModel.MainUiState
import com.alverel.ipxdroid.utils.CallStateFlag
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PortSipServiceTest {
    private val app = TestSupport.app()

    @Test
    fun registersWithTheSavedAccountFromMainBootAndPush() {
        val account = TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mainViewModel = ViewModelProvider(main)[MainViewModel::class.java]
        // MainActivity's setup queued the register start, and building the service from that
        // intent runs the same path a system start would.
        val service = Robolectric.buildService(PortSipService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        idle()
        assertEquals(SipConnectionState.Registered("OK"), service.callManager.sipConnectionState.value)
        assertEquals(MainUiState.Success(R.string.sip_logged_in, TestSupport.MOBILE), mainViewModel.uiState.value)
        assertEquals(app.getString(R.string.sip_logged_in, TestSupport.MOBILE), ShadowToast.getTextOfLatestToast())
        val engine = service.mEngine
        val password = PreferencesManager(app).getRegisterData().sipPassword
        assertTrue(password.isNotEmpty())
        // The engine's fields are read by reflection, so these four names must match its field
        // names. The port must come out as the int 5060, parsed from the saved "5060".
        assertEquals(listOf(TestSupport.MOBILE, password, "sip.pbx.example", 5060),
            listOf("userName", "password", "sipServer", "sipServerPort").map { ReflectionHelpers.getField<Any>(engine, it) })

        // The boot broadcast is expected only to queue another ACTION_REGISTER start; it is not
        // run here.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(PortSipService.ACTION_REGISTER, shadowOf(app).nextStartedService.action)

        // A push message registers again, with what is saved now.
        PreferencesManager(app).saveRegisterData(account.copy(sipServer = ""))
        // A second start on the same instance, so startId 2. With the server blanked, the same
        // failure text must reach the connection state (code -1), the view model and the toast.
        service.onStartCommand(Intent(PortSipService.ACTION_PUSH_MESSAGE), 0, 2)
        idle()
        assertEquals(SipConnectionState.Failed("No SIP server", -1), service.callManager.sipConnectionState.value)
        assertEquals(MainUiState.Error(R.string.sip_login_failed, "No SIP server"), mainViewModel.uiState.value)
        assertEquals(app.getString(R.string.sip_login_failed, "No SIP server"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun callRecordDurationAndDisposition() {
        TestSupport.saveAccount()
        val service = TestSupport.startService(PortSipService.ACTION_REGISTER)
        // start lies 5.2 s back, so the 8002 call's billed time is expected as 6 (5.2 rounded up),
        // with its start time shown to the second.
        val start = System.currentTimeMillis() - 5_200
        // Builds a save-record start carrying the remote number, direction, CallStateFlag name and
        // start time in ms, and runs it directly on the service.
        fun save(remote: String?, direction: String, state: CallStateFlag, startTime: Long) = service.onStartCommand(
            Intent(PortSipService.ACTION_SAVE_CALL_RECORD).putExtra("remote", remote).putExtra("direction", direction)
                .putExtra("state", state.name).putExtra("startTime", startTime), 0, 2)
        save("8002", "Egress", CallStateFlag.CONNECTED, start)
        save("8007", "Ingress", CallStateFlag.CONNECTED, System.currentTimeMillis() - 300)
        // Calls that never connected (TRYING, INCOMING) are still stored, with 0 seconds and an
        // empty start time.
        save("8003", "Egress", CallStateFlag.TRYING, start)
        save("8004", "Ingress", CallStateFlag.INCOMING, start)
        // Calls the far end ended were recorded then; no number, no record.
        save("8005", "Egress", CallStateFlag.CLOSED, start)
        save("8006", "Egress", CallStateFlag.FAILED, start)
        save(null, "Egress", CallStateFlag.CONNECTED, start)
        var rows = emptyList<List<Any>>()
        waitUntil {
            rows = runBlocking { service.callDetailDao.getAll().first() }
                .map { listOf(it.telephone, it.direction, it.billDuration, it.startDateTime, it.disPosition) }
            // Only four rows are expected: 8002, 8007, 8003 and 8004. The CLOSED, FAILED and
            // null-number starts produce none.
            rows.size == 4
        }
        // SimpleDateFormat uses the JVM's default time zone, so the expected text matches only if
        // the service formats in that zone too.
        val started = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(start))
        // A connected call's time rounds up: a short answered call is not listed as missed.
        assertEquals(1, rows.single { it[0] == "8007" }[2])
        assertEquals(setOf(listOf("8002", "Egress", 6, started, ""), listOf("8003", "Egress", 0, "", ""),
            listOf("8004", "Ingress", 0, "", "")), rows.filter { it[0] != "8007" }.toSet())
    }
}
