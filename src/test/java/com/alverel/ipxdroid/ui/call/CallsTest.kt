/*
 * Runs whole calls through MainActivity and a running PortSipService. Setup saves an account,
 * writes an extension directory that maps extensions to names, starts the activity and runs the
 * register start it queued. Tests then press views on the dial pad and the in-call screen, or call
 * the service's engine callbacks directly. They check three sides: the engine's per-call fields
 * read by reflection, InCallViewModel's state and the visible texts, and the records History
 * lists. Elapsed time follows the main looper's clock, which later() moves; saved records are
 * awaited with waitUntil.
 */
package com.alverel.ipxdroid.ui.call

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.ToneGenerator
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.alverel.ipxdroid.TestSupport.waitUntil
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.call.InCallViewModel.CallUiState
import com.alverel.ipxdroid.ui.history.HistoryAdapter
import com.alverel.ipxdroid.ui.main.MainActivity
import com.portsip.PortSipEnumDefine.AudioDevice
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.util.ReflectionHelpers

/** Jobs 5-7: calls from the dial pad and from the far end, through the in-call screen and the service. */
// Instrumented, the call timer and the records read the looper's clock, which later() moves on.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.alverel.ipxdroid.ui.call", "com.alverel.ipxdroid.service"])
class CallsTest {
    private val app = TestSupport.app()
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var service: PortSipService

    @Before
    fun start() {
        // Every permission the call screens use is granted in advance, as if the user had already
        // allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        TestSupport.saveAccount()
        // Each details entry pairs a pbx_exten with an exten_user; the tests expect those names
        // shown for 8002 and 8003.
        File(app.filesDir, "SipExten.txt").writeText(
            """{"c":"0","details":[{"pbx_exten":"8002","exten_user":"Chen Wei"},{"pbx_exten":"8003","exten_user":"Wang Fang"}]}""")
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The register start MainActivity queued runs on the service instance every test then
        // drives.
        service = Robolectric.buildService(PortSipService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        idle()
    }

    private fun host() = main.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private fun destination() = host().navController.currentDestination?.id
    /**
     * The view model belongs to the primary navigation fragment, so vm() only works while a
     * destination fragment is primary, or the !! throws.
     */
    private fun vm() = ViewModelProvider(host().childFragmentManager.primaryNavigationFragment!!)[InCallViewModel::class.java]
    private fun view(id: Int): View = main.get().findViewById(id)
    private fun click(id: Int) = view(id).performClick().also { idle() }
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * idleFor moves the looper's clock; with the instrumented packages, the call timer and records
     * read that clock instead of real time.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The engine stand-in's calls, and a field of one. */
    private fun calls(): Map<Long, Any> = ReflectionHelpers.getField(service.mEngine, "calls")
    private fun call(id: Long, field: String): Any? = ReflectionHelpers.getField<Any?>(calls()[id], field)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The chosen position doubles as the row id; idle() lets the choice take effect before the
     * next check.
     */
    private fun pick(item: Int) = dialog().listView.performItemClick(null, item, item.toLong()).also { idle() }

    private fun dial(number: String): Long {
        val keys = listOf(R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine)
        // Each digit minus '0' indexes keys, e.g. '8' - '0' = 8 gives R.id.eight; a non-digit
        // would index outside the list.
        number.forEach { click(keys[it - '0']) }
        click(R.id.dial)
        // The largest session id in the engine is taken as the call just placed; an empty number
        // dials whatever is already typed.
        return calls().keys.max()
    }

    /** The phone's contacts: one person. */
    private class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns the same single row, whatever the uri, projection or selection.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply { addRow(arrayOf("Lin Mei", "0912-345-678")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun connect(id: Long) = service.onInviteConnected(id).also { idle() }

    /** Runs the next service start the app asked for on the running service, as Android would. */
    private fun runServiceStart() {
        // The start may be queued after background work, so it is polled for, then run on the same
        // instance with startId 2.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
    }

    /** The rows History shows once n records are saved. */
    private fun history(n: Int): List<CallDetailEntity> {
        // Navigates only when History is not showing, so repeated calls do not stack more History
        // screens.
        if (destination() != R.id.nav_history) host().navController.navigate(R.id.nav_history)
        // Read as a lambda so each poll sees the adapter's current list.
        val list = { (main.get().findViewById<RecyclerView>(R.id.rvHistory).adapter as HistoryAdapter).currentList }
        // Records are awaited until exactly n rows are listed; a row count that never reaches n
        // fails after the timeout.
        waitUntil { list().size == n }
        return list()
    }

    /** Opens the transfer dialog's choice, types the target and confirms. */
    private fun transferTo(option: Int, target: String) {
        click(R.id.btnTransfer)
        // Item 0 is the blind transfer and item 1 the attended one, as the tests below use them.
        pick(option)
        dialog().findViewById<EditText>(R.id.etTransferTo)!!.setText(target)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun outgoingCallFromTheDialPadToHistory() {
        assertEquals(app.getString(R.string.str_dial), text(R.id.tvDialLabel))
        click(R.id.dial)
        // Dialing with an empty field only shows a toast and places no call.
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast())
        listOf(R.id.eight, R.id.zero, R.id.zero, R.id.two).forEach { click(it) }
        // A long press on zero adds "+" and plays no tone, so the played tones are the four digits
        // only.
        assertTrue(view(R.id.zero).performLongClick())
        assertEquals("8002+", text(R.id.etsipaddress))
        assertEquals(listOf(ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_2),
            ShadowToneGenerator.getPlayedTones().map { it.type() })
        // Backspace removes the "+", so dial("") places the typed 8002.
        click(R.id.btnBackSpace)

        val id = dial("")
        assertEquals(R.id.nav_in_call, destination())
        assertEquals("8002", call(id, "remote"))
        assertEquals(CallUiState.Outgoing("Chen Wei", "8002"), vm().uiState.value)
        // A 180 ringing answer must show the ringing text and play the ringback tone.
        service.onInviteRinging(id, "Ringing", 180)
        idle()
        assertEquals(app.getString(R.string.str_ringing), text(R.id.tvStatus))
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().last().type())
        connect(id)
        // Two seconds on the looper's clock must read "00:02" on the call timer.
        later(2)
        assertEquals(app.getString(R.string.str_connected), text(R.id.tvStatus))
        assertEquals("00:02", text(R.id.tvDuration))

        click(R.id.btnHangup)
        // Hang-up queues a service start, which is run here on the same instance before the record
        // can appear.
        runServiceStart()
        assertTrue(calls().isEmpty())
        assertEquals(app.getString(R.string.call_status_ended), text(R.id.tvStatus))
        // The ended text stays shown for a while; two seconds later the screen is back on the dial
        // pad.
        later(2)
        assertEquals(R.id.nav_dialpad, destination())
        // Billed seconds round up; the looper's clock has moved a few ms past the two seconds.
        val record = history(1).single()
        // Two seconds plus a few ms rounds up to a billed 3.
        assertEquals(listOf("8002", "Egress", 3), listOf(record.telephone, record.direction, record.billDuration))
    }

    @Test
    fun incomingCallRejectedOrAnswered() {
        // The caller is a SIP URI; its user part 8002 is expected as the number, with the
        // directory's name.
        service.onInviteIncoming(41, "", "sip:8002@pbx.example")
        // The service starts an activity for the incoming call, and delivering that intent to the
        // running MainActivity opens the incoming screen.
        main.newIntent(shadowOf(app).nextStartedActivity)
        idle()
        assertEquals(app.getString(R.string.notice_incoming_call_caller), text(R.id.tvStatus))
        assertEquals(listOf("Chen Wei", "8002"), listOf(text(R.id.tvName), text(R.id.tvNumber)))
        // Answer and reject show their words; hang-up and its word are hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.tvAnswerLabel, R.id.tvRejectLabel, R.id.btnHangup, R.id.tvHangupLabel).map { view(it).visibility })
        assertEquals(listOf(R.string.lbl_answer, R.string.lbl_reject).map { app.getString(it) }, listOf(text(R.id.tvAnswerLabel), text(R.id.tvRejectLabel)))
        // Rejecting ends session 41, so the call manager must no longer find it.
        click(R.id.btnRejectIncoming)
        runServiceStart()
        later(2)
        assertEquals(R.id.nav_dialpad, destination())
        assertEquals(null, service.callManager.findSessionBySessionId(41))

        // From here contact lookups return the one row; "0912345678" must match the stored
        // "0912-345-678" to show the contact's name.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        service.onInviteIncoming(42, "Caller", "0912345678")
        main.newIntent(shadowOf(app).nextStartedActivity)
        idle()
        assertEquals(CallUiState.Incoming("Lin Mei", "0912345678"), vm().uiState.value)
        click(R.id.btnAnswer)
        // Answering reaches the engine asynchronously, so the session is awaited before the
        // connect callback.
        waitUntil { calls().containsKey(42L) }
        connect(42)
        later(3)
        assertEquals("00:03", text(R.id.tvDuration))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.tvAnswerLabel, R.id.tvHangupLabel).map { view(it).visibility })
        assertEquals(app.getString(R.string.lbl_hangup), text(R.id.tvHangupLabel))
        // The far end hangs up this time, not the user.
        service.onInviteClosed(42)
        idle()
        assertEquals(app.getString(R.string.call_status_ended), text(R.id.tvStatus))
        later(2)
        val rows = history(2).map { listOf(it.telephone, it.direction, it.billDuration) }
        // The rejected call is recorded as Missed with 0 seconds. The answered one connected for 3
        // s plus a few ms, which rounds up to 4.
        assertEquals(setOf(listOf("8002", "Missed", 0), listOf("0912345678", "Ingress", 4)), rows.toSet())

        // With the app closed, the screen the service opens rings until answered.
        main.pause().stop().destroy()
        service.onInviteIncoming(43, "", "sip:8003@pbx.example")
        // The incoming-call intent becomes the launch intent of a fresh MainActivity, and the
        // queued service start then runs on the existing service.
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        runServiceStart()
        idle()
        assertEquals(app.getString(R.string.notice_incoming_call_caller), text(R.id.tvStatus))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.btnAnswer, R.id.btnRejectIncoming).map { view(it).visibility })
        click(R.id.btnAnswer)
        waitUntil { calls().containsKey(43L) }
        connect(43)
        assertEquals(app.getString(R.string.str_connected), text(R.id.tvStatus))
    }

    @Test
    fun inCallControlsReachTheEngine() {
        val a = dial("8002")
        connect(a)
        // Before any choice, the audio route label reads earpiece.
        assertEquals(app.getString(R.string.audio_device_earpiece), text(R.id.tvSpeakerLabel))
        click(R.id.btnMute)
        assertEquals(true, call(a, "muted"))
        assertTrue(view(R.id.btnMute).isSelected)
        click(R.id.btnHold)
        assertEquals(true, call(a, "held"))
        click(R.id.btnHold)
        assertEquals(false, call(a, "held"))

        click(R.id.btnSpeaker)
        // Item 1 of the audio device dialog must select the speaker in the engine.
        pick(1)
        assertEquals(AudioDevice.SPEAKER_PHONE, ReflectionHelpers.getField(service.mEngine, "currentDevice"))
        assertEquals(app.getString(R.string.audio_device_speaker), text(R.id.tvSpeakerLabel))

        click(R.id.btnKeypad)
        dialog().findViewById<View>(R.id.dtmf_5)!!.performClick()
        dialog().findViewById<View>(R.id.dtmf_hash)!!.performClick()
        // Key presses accumulate in the call's dtmf field, so two presses read "5#".
        assertEquals("5#", call(a, "dtmf").toString())
        dialog().dismiss()

        // Blind transfer: the far end refuses, the call goes on.
        transferTo(0, "8009")
        assertEquals("8009", call(a, "referTo"))
        // A 603 refusal keeps the call connected rather than ending it.
        service.onReferRejected(a, "Declined", 603)
        idle()
        assertTrue(vm().uiState.value is CallUiState.Connected)

        // Attended transfer: a second call while the first is held, swap, then complete.
        transferTo(1, "8003")
        // The consult call to 8003 is the newest session, placed while the first call is put on
        // hold.
        val b = calls().keys.max()
        assertEquals(listOf(true, "8003"), listOf(call(a, "held"), call(b, "remote")))
        assertEquals(app.getString(R.string.call_status_calling), text(R.id.tvStatus))
        connect(b)
        // Two connected lines show the two-line view, and the transfer button switches to attended
        // transfer.
        assertEquals(View.VISIBLE, view(R.id.twoLineContainer).visibility)
        assertEquals(listOf("8002", "8003"), listOf(text(R.id.tvLine1Caller), text(R.id.tvLine2Caller)))
        assertEquals(app.getString(R.string.str_att_transfer), text(R.id.tvTransferLabel))
        // Swap must release the hold on the first call and hold the second one.
        click(R.id.btnSwap)
        assertEquals(listOf(false, true), listOf(call(a, "held"), call(b, "held")))
        // With two lines, transfer refers the first call to the second call's number.
        click(R.id.btnTransfer)
        assertEquals("8003", call(a, "referTo"))
        // A successful attended transfer ends both calls, and each gets its own record.
        service.onACTVTransferSuccess(a)
        idle()
        assertTrue(calls().isEmpty())
        assertEquals(app.getString(R.string.call_status_transfer_success), text(R.id.tvStatus))
        assertEquals(2, history(2).size)
    }

    @Test
    fun refusedAttendedTransferEndsAndRecordsBothCalls() {
        val a = dial("8002")
        connect(a)
        transferTo(1, "8003")
        connect(calls().keys.max())
        // The engine has lost the held call, so it refuses the refer.
        (calls() as MutableMap).remove(a)
        // The refused refer must end both calls instead of leaving one open.
        click(R.id.btnTransfer)
        assertTrue(calls().isEmpty())
        // Each ended call queues its own service start, one record each, so two are run.
        runServiceStart()
        runServiceStart()
        assertEquals(setOf("8002", "8003"), history(2).map { it.telephone }.toSet())
    }

    @Test
    fun conferenceJoinsBothLines() {
        val a = dial("8002")
        connect(a)
        transferTo(1, "8003")
        val b = calls().keys.max()
        connect(b)
        click(R.id.btnConference)
        // Conference must join both sessions and release both holds.
        assertEquals(setOf(a, b), ReflectionHelpers.getField<Set<Long>>(service.mEngine, "conference"))
        assertEquals(listOf(false, false), listOf(call(a, "held"), call(b, "held")))
        assertTrue(view(R.id.btnConference).isSelected)
        // A second press ends the conference and puts the first call back on hold.
        click(R.id.btnConference)
        assertEquals(false, ReflectionHelpers.getField(service.mEngine, "conferenceActive"))
        assertEquals(true, call(a, "held"))
        assertFalse(view(R.id.btnConference).isSelected)
    }

    @Test
    fun callStatusRules() {
        // A failure without a reason shows the failed text with its code.
        val a = dial("8002")
        // With a null reason, the status shows the generic failed text followed by the code in
        // brackets.
        service.onInviteFailure(a, null, 503)
        idle()
        assertEquals(app.getString(R.string.str_failed_else) + " (503)", text(R.id.tvStatus))
        // Lets the failed screen close before the next dial.
        later(2)
        // Transfer progress leaves the screen as it is.
        val b = dial("8003")
        connect(b)
        val connected = vm().uiState.value
        service.onTransferTrying(b)
        idle()
        // assertSame requires the very same state object, so transfer progress must not even emit
        // an equal copy.
        assertSame(connected, vm().uiState.value)
        // A blind transfer the far end accepted leaves the call; the screen then takes up the next call's events.
        service.onReferAccepted(b)
        idle()
        assertFalse(calls().containsKey(b))
        assertEquals(app.getString(R.string.call_status_transfer_success), text(R.id.tvStatus))
        // b + 10 is simply a session id not yet used.
        service.onInviteIncoming(b + 10, "", "8002")
        idle()
        assertEquals(CallUiState.Incoming("Chen Wei", "8002"), vm().uiState.value)
        // An attended transfer failure ends the screen with its reason.
        service.onACTVTransferFailure(b + 10, "Timeout", 408)
        idle()
        assertEquals(app.getString(R.string.call_status_transfer_failed, "Timeout"), text(R.id.tvStatus))
    }
}
