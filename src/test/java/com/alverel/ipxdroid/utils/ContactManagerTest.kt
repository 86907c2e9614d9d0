/*
 * Checks Contact's status text and ContactManager's lookup by SIP address, without Robolectric.
 * The status text joins Online or Offline, the presence text after a colon, and a bracketed mark
 * for a pending request or a refusal.
 */
package com.alverel.ipxdroid.utils

import com.alverel.ipxdroid.utils.Contact.SubscribeStateFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ContactManagerTest {

    @Test
    fun statusTextTellsPresenceAndState() {
        val contact = Contact()
        // A new Contact is offline and not yet accepted, so it reads as a pending request.
        assertEquals("Offline (subscription request)", contact.currentStatusToString())
        contact.online = true
        contact.state = SubscribeStateFlag.ACCEPTED
        // ACCEPTED adds no mark.
        assertEquals("Online", contact.currentStatusToString())
        contact.statusText = "away"
        contact.state = SubscribeStateFlag.REJECTED
        assertEquals("Online: away (refused)", contact.currentStatusToString())
    }

    @Test
    fun contactsAreFoundByAddressInAnyCaseUntilCleared() {
        val manager = ContactManager.getInstance()
        manager.removeAll()
        val contact = Contact().apply { sipAddr = "sip:8002@pbx.example" }
        manager.addContact(contact)
        assertSame(contact, manager.findContactBySipAddr("SIP:8002@PBX.EXAMPLE"))
        // Case is ignored, but the whole address must match.
        assertNull(manager.findContactBySipAddr("sip:8002@pbx"))
        manager.removeAll()
        assertNull(manager.findContactBySipAddr("sip:8002@pbx.example"))
        assertEquals(0, manager.getContacts().size)
    }
}
