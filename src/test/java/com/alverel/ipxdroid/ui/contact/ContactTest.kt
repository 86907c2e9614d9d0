/*
 * Tests for the contacts screen and ContactViewModel. A ContentProvider is registered under the
 * contacts authority and answers every query with the same three phone rows. One test drives
 * MainActivity through listing, searching and tapping a contact. The other calls filterContacts
 * and waits for the contacts value to change. holdNext, entered and released let the second test
 * park one query inside the provider so that a later search can finish first.
 */
package com.alverel.ipxdroid.ui.contact

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /** Set, the next query waits in the provider until released. */
    @Volatile private var holdNext = false
    /**
     * Both latches start at one, so the hold can be used only once per test instance.
     */
    private val entered = CountDownLatch(1)
    private val released = CountDownLatch(1)

    /** The phone's contacts: Robolectric has no contacts provider, so a small one holds the rows. */
    @Before
    fun phoneContacts() = ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): MatrixCursor {
            // The flag is cleared before blocking, so only one query waits. entered tells the test
            // that the query is in progress, and the provider thread then blocks until released.
            if (holdNext) { holdNext = false; entered.countDown(); released.await() }
            // The uri, projection, selection and order are ignored. Two rows share CONTACT_ID 2,
            // and both are listed as separate entries.
            return MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                addRow(arrayOf("1", "Alice Wu", "0912-345-678"))
                addRow(arrayOf("2", "Bob Lin", "0922333444"))
                addRow(arrayOf("2", "Bob Lin", "+886 2 2345 6789"))
            }
        }
        // The write operations do nothing, and getType returns null.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    })

    /**
     * Reads each visible row as "text1 / text2".
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { i ->
        listOf(android.R.id.text1, android.R.id.text2).joinToString(" / ") { rv.getChildAt(i).findViewById<TextView>(it).text }
    }

    @Test
    fun contactsAreListedSearchedAndCalled() {
        TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.nav_contact); TestSupport.idle()
        val rv = main.findViewById<RecyclerView>(R.id.rvContacts)
        // The list loads asynchronously, so the test waits for all three rows.
        TestSupport.waitUntil { rv.childCount == 3 }
        assertEquals(listOf("Alice Wu / 0912-345-678", "Bob Lin / 0922333444", "Bob Lin / +886 2 2345 6789"), rows(rv))
        // "2345" occurs only in the spaced international number.
        main.findViewById<EditText>(R.id.etSearch).setText("2345")
        TestSupport.waitUntil { rv.childCount == 1 }
        assertEquals(listOf("Bob Lin / +886 2 2345 6789"), rows(rv))
        rv.getChildAt(0).performClick()
        val entry = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentBackStackEntry!!
        // Tapping a contact opens the in-call screen with DialEgress, the tapped number and the
        // contact's name as arguments.
        assertEquals(R.id.nav_in_call, entry.destination.id)
        assertEquals(listOf("DialEgress", "+886 2 2345 6789", "Bob Lin"),
            listOf("CallDirection", "CallNo", "CallName").map { entry.arguments?.getString(it) })
    }

    @Test
    fun filterMatchesNameIgnoringCaseAndNumberAsStored() {
        val vm = ContactViewModel(TestSupport.app())
        // Waits up to three seconds for a new list object, compared by identity. The timeout is
        // swallowed because a filter can leave the value untouched, and the current list is then
        // read either way.
        fun found(query: String): List<String> {
            vm.filterContacts(query)
            val before = vm.contacts.value
            runCatching { TestSupport.waitUntil(3_000) { vm.contacts.value !== before } }
            return vm.contacts.value.map { it.phoneNumber }
        }
        assertEquals(listOf("0912-345-678", "0922333444", "+886 2 2345 6789"), found(""))
        // Names match without regard to case.
        assertEquals(listOf("0912-345-678"), found("aLICE"))
        assertEquals(listOf("0922333444"), found("0922"))
        // "0912345" misses "0912-345-678", so numbers are matched as stored, dashes included.
        assertEquals(emptyList<String>(), found("0912345"))
        assertEquals(listOf("0912-345-678"), found("345-6"))
        // A search that ends after a newer one does not replace the newer result.
        holdNext = true
        vm.filterContacts("alice")
        // From here the "alice" query is blocked inside the provider, while the "bob" search runs
        // to completion.
        entered.await()
        assertEquals(listOf("0922333444", "+886 2 2345 6789"), found("bob"))
        released.countDown()
        // Gives the released "alice" query time to finish, so the last assertion checks that its
        // late result did not overwrite the "bob" list.
        Thread.sleep(300)
        TestSupport.idle()
        assertEquals(listOf("0922333444", "+886 2 2345 6789"), vm.contacts.value.map { it.phoneNumber })
    }
}
