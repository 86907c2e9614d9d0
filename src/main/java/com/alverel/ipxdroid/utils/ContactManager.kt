package com.alverel.ipxdroid.utils

/**
 * Holds the presence contacts. getContacts returns the one live list, which adapters keep and
 * rebind after changes.
 */
class ContactManager private constructor() {

    private val contacts = ArrayList<Contact>()

    fun getContacts(): List<Contact> = contacts

    fun addContact(contact: Contact) {
        contacts.add(contact)
    }

    fun findContactBySipAddr(sipAddr: String): Contact? =
        contacts.find { it.sipAddr.equals(sipAddr, ignoreCase = true) }

    fun removeAll() {
        contacts.clear()
    }

    companion object {
        private val instance = ContactManager()

        fun getInstance(): ContactManager = instance
    }
}
