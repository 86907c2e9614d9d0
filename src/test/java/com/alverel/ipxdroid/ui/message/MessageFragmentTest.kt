/*
 * Drives the messages screen of MainActivity through Robolectric. Setup empties the shared
 * ContactManager, saves an account, opens the screen from the menu and swaps the fragment's engine
 * for one that records each presence and message call as a line of text. Each test checks which
 * buttons toast "Please login first" before registration, or runs registration through
 * PortSipService and feeds it far-end events. It then reads the contact rows and the recorded
 * calls to see what the screen did. register() needs the service intent that MainActivity queued
 * at setup, so it can run only once per test.
 */
package com.alverel.ipxdroid.ui.message

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.utils.Contact
import com.alverel.ipxdroid.utils.Contact.SubscribeStateFlag
import com.alverel.ipxdroid.utils.ContactManager
import com.portsip.PortSipSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {

    /** The engine stand-in, noting what the screen asks of it. */
    private class Engine(context: Context) : PortSipSdk(context) {
        /**
         * Each entry is added after the SDK call returns, in call order, so a test can compare the
         * whole list at once.
         */
        val asked = mutableListOf<String>()
        override fun presenceSubscribe(to: String, subject: String) =
            super.presenceSubscribe(to, subject).also { asked += "subscribe $to $subject" }
        override fun presenceAcceptSubscribe(id: Long) = super.presenceAcceptSubscribe(id).also { asked += "accept $id" }
        override fun presenceRejectSubscribe(id: Long) = super.presenceRejectSubscribe(id).also { asked += "reject $id" }
        override fun setPresenceStatus(id: Long, text: String) =
            super.setPresenceStatus(id, text).also { asked += "status $id $text" }
        /**
         * The payload is decoded with the default charset, and the length recorded is the byte
         * count passed in, so a non-ASCII message records a length above its character count.
         */
        override fun sendOutOfDialogMessage(to: String, mime: String, sub: String, sms: Boolean, msg: ByteArray, len: Int) =
            super.sendOutOfDialogMessage(to, mime, sub, sms, msg, len).also { asked += "message $to ${String(msg)} $len" }
    }

    private lateinit var main: MainActivity
    private lateinit var engine: Engine

    /** The app as the user starts it, on the messages screen, with the screen's engine noted. */
    @Before
    fun openMessages() {
        // ContactManager is a process-wide singleton, so contacts left by another test would
        // otherwise show up as rows.
        ContactManager.getInstance().removeAll()
        TestSupport.saveAccount()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.nav_message)
        // Runs the navigation's fragment transaction so the MessageFragment exists before it is
        // looked up.
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The NavHostFragment keeps the screen now shown as its primary navigation fragment.
        val fragment = host.childFragmentManager.primaryNavigationFragment as MessageFragment
        // Only calls made after this swap are recorded in asked.
        engine = Engine(main).also { fragment.mEngine = it }
    }

    /** Runs the registration MainActivity started; returns the service that hears the engine. */
    private fun register(): PortSipService {
        // nextStartedService removes the register intent MainActivity queued, and the service is
        // built and started by hand because Robolectric never starts services on its own.
        val service = Robolectric.buildService(PortSipService::class.java, shadowOf(TestSupport.app()).nextStartedService)
            .create().startCommand(0, 1).get()
        idle()
        return service
    }

    private fun FragmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Idling after each click lets work posted by the click finish before the test asserts.
     */
    private fun FragmentActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun rows(): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.rvContacts)
        // RecyclerView creates row views only during layout, so the list is laid out at a fixed
        // size before it is read. Each row reads as its address, a space, then its status text.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.tvContactInfo).text.toString() + " " +
                row.findViewById<TextView>(R.id.tvStatus).text
        }
    }

    @Test
    fun presenceAndMessagesWorkOnceRegistered() {
        main.type(R.id.etContact, "sip:8003@pbx.example")
        main.tap(R.id.btAddContact)
        assertEquals("Please login first", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), rows())

        val service = register()
        // etContact still holds the address typed before registration, so the same tap now adds
        // it.
        main.tap(R.id.btAddContact)
        main.type(R.id.etStatus, "busy")
        main.tap(R.id.btnSendStatus)
        // The far end asks to follow this phone.
        service.onPresenceRecvSubscribe(7, "Lee", "sip:8002@pbx.example", "hi")
        idle()
        // The locally added contact shows first and plain Offline. The one created by the incoming
        // request shows second, with the pending-request mark.
        assertEquals(listOf("sip:8003@pbx.example Offline", "sip:8002@pbx.example Offline (subscription request)"), rows())

        // Clicking a row copies its address into etContact, which is how the contact for accept
        // and subscribe is chosen.
        main.findViewById<RecyclerView>(R.id.rvContacts).getChildAt(1).performClick()
        assertEquals("sip:8002@pbx.example", main.findViewById<EditText>(R.id.etContact).text.toString())
        // With etStatus empty, the recorded calls below show "hello" as both the subject and the
        // status text.
        main.type(R.id.etStatus, "")
        main.tap(R.id.btnAccept)
        main.tap(R.id.btnSubscribe)
        service.onPresenceOnline("Lee", "sip:8002@pbx.example", "in a meeting")
        idle()
        // The presence event replaces the row's status with Online and the far end's text.
        assertEquals("sip:8002@pbx.example Online: in a meeting", rows()[1])

        main.type(R.id.etMsgDest, "sip:8002@pbx.example")
        main.type(R.id.etMessage, "héllo")
        main.tap(R.id.btnSendMsg)
        // Traced: the add subscribes with subject hello, and the status sent with no accepted
        // request goes to id 0. Accept answers id 7 and then sends a status on it. The message
        // length 6 is the byte count of héllo, with é taking two bytes.
        assertEquals(
            listOf("subscribe sip:8003@pbx.example hello", "status 0 busy", "accept 7", "status 7 hello",
                "subscribe sip:8002@pbx.example hello", "message sip:8002@pbx.example héllo 6"),
            engine.asked
        )
        main.tap(R.id.btnClear)
        // Clear empties the list even while registered.
        assertEquals(listOf<String>(), rows())
    }

    @Test
    fun everyActionButClearNeedsRegistration() {
        // The seeded contact carries a pending request id 7, so accept and refuse would have
        // something to act on if they ran.
        ContactManager.getInstance().addContact(Contact().apply { sipAddr = "sip:8002@pbx.example"; subId = 7 })
        main.tap(R.id.btnClear)
        assertEquals(listOf<String>(), rows())
        main.type(R.id.etContact, "sip:8003@pbx.example")
        main.type(R.id.etStatus, "busy")
        main.type(R.id.etMsgDest, "sip:8003@pbx.example")
        main.type(R.id.etMessage, "hi")
        for (button in listOf(R.id.btAddContact, R.id.btnSendStatus, R.id.btnSubscribe, R.id.btnAccept, R.id.btnRefuse, R.id.btnSendMsg)) {
            // Clearing earlier toasts means each button must raise its own.
            ShadowToast.reset()
            main.tap(button)
            assertEquals("Please login first", ShadowToast.getTextOfLatestToast())
        }
        // No button reached the engine, not even with every field filled.
        assertEquals(listOf<String>(), engine.asked)
    }

    @Test
    fun actionsKeepToTheirRules() {
        val service = register()
        // Blank fields and no selected contact ask nothing; an address already listed (in any case) is not added again.
        main.tap(R.id.btnSubscribe)
        main.tap(R.id.btAddContact)
        main.tap(R.id.btnSendStatus)
        main.type(R.id.etContact, "sip:8003@pbx.example")
        main.tap(R.id.btAddContact)
        main.type(R.id.etContact, "SIP:8003@PBX.example")
        main.tap(R.id.btAddContact)
        assertEquals(listOf("sip:8003@pbx.example Offline"), rows())
        // A contact the user adds starts ACCEPTED, which is why accept and refuse below ask
        // nothing until a request arrives.
        assertEquals(SubscribeStateFlag.ACCEPTED, ContactManager.getInstance().getContacts()[0].state)

        // Accept and refuse touch only a pending request of the selected contact.
        main.findViewById<RecyclerView>(R.id.rvContacts).getChildAt(0).performClick()
        main.tap(R.id.btnAccept)
        main.tap(R.id.btnRefuse)
        // Null display name and subject are allowed, and the request for a listed address attaches
        // id 9 to that contact instead of adding a row.
        service.onPresenceRecvSubscribe(9, null, "sip:8003@pbx.example", null)
        idle()
        // Refusing sends reject 9 and resets subId to 0, so the following accept finds no pending
        // request and asks nothing.
        main.tap(R.id.btnRefuse)
        main.tap(R.id.btnAccept)
        val contact = ContactManager.getInstance().getContacts().single()
        assertEquals(SubscribeStateFlag.REJECTED, contact.state)
        assertEquals(0L, contact.subId)
        assertEquals(listOf("sip:8003@pbx.example Offline (refused)"), rows())

        main.type(R.id.etMessage, "hi")
        main.tap(R.id.btnSendMsg)
        // The destination is checked before the content, and a message of only spaces counts as
        // empty.
        assertEquals("Please input send to target", ShadowToast.getTextOfLatestToast())
        main.type(R.id.etMsgDest, "sip:8003@pbx.example")
        main.type(R.id.etMessage, " ")
        main.tap(R.id.btnSendMsg)
        assertEquals("Please input message content", ShadowToast.getTextOfLatestToast())
        // Of everything tapped in this test, only the first add and the refusal reached the
        // engine.
        assertEquals(listOf("subscribe sip:8003@pbx.example hello", "reject 9"), engine.asked)
    }
}
