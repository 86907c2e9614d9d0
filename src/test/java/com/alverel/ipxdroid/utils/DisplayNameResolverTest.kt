/*
 * Checks how DisplayNameResolver names a number. Long numbers are matched against the phone's
 * contacts, and short ones against an extension list cached in SipExten.txt in the app's files
 * directory. The contacts provider is replaced by one returning the same two rows for any query,
 * so all matching is done by the resolver.
 */
package com.alverel.ipxdroid.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.alverel.ipxdroid.TestSupport
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class DisplayNameResolverTest {
    private val ctx = TestSupport.app()

    @Test
    fun longNumbersFromContactsShortOnesFromExtensionCache() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                    addRow(arrayOf("Alice Wu", "0912-345-678"))
                    addRow(arrayOf("Bob Lin", "+886 (2) 2345 6789"))
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        fun name(number: String?) = DisplayNameResolver.resolve(ctx, number)
        // Dashes, spaces and brackets are ignored, but the plus sign counts: the digits of Bob
        // Lin's number without the plus find no one.
        assertEquals(listOf("Alice Wu", "Alice Wu", "Bob Lin", null), listOf("0912345678", "0912 (345) 678", "+886223456789", "886223456789").map(::name))
        // Null and blank input give no name.
        assertEquals(listOf(null, null), listOf(null, "  ").map(::name))

        // Short numbers: no cache, then the cache with details as an array or as text.
        assertEquals(null, name("8001"))
        val cache = File(ctx.filesDir, "SipExten.txt")
        // The rows cover an empty user, an empty extension and a repeated 8001.
        val rows = """[{"pbx_exten":"8001","exten_user":""},{"pbx_exten":"","exten_user":"Nobody"},{"pbx_exten":"8001","exten_user":"Lin"}]"""
        cache.writeText("""{"c":"0","details":$rows}""")
        // Rows with an empty user are passed over for naming, so 8001 takes the later row, Lin.
        assertEquals(listOf("Lin", null), listOf("8001", "8002").map(::name))
        // The list drops only the row with an empty extension and keeps the order of the file.
        assertEquals(listOf("8001" to "", "8001" to "Lin"), DisplayNameResolver.loadAllExtensions(ctx))
        // Here details holds the same rows as an escaped JSON string, which the resolver also
        // reads.
        cache.writeText("""{"c":"0","details":"${rows.replace("\"", "\\\"")}"}""")
        assertEquals("Lin", name("8001"))
        // A c value other than "0" makes the cache count as empty for both lookups.
        cache.writeText("""{"c":"1","details":$rows}""")
        assertEquals(null, name("8001"))
        assertEquals(emptyList<Pair<String, String>>(), DisplayNameResolver.loadAllExtensions(ctx))
    }
}
