/*
 * Maps a phone number to a display name. Numbers longer than five characters are matched against
 * the device contacts, and shorter ones against the JSON file SipExten.txt in the app's private
 * files directory. Every lookup logs its errors and returns null instead of throwing.
 * loadAllExtensions parses the same file the same way but returns every extension/name pair rather
 * than a single match.
 */
package com.alverel.ipxdroid.utils

import android.content.Context
import android.provider.ContactsContract
import android.util.Log

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

/**
 * Resolves a phone number to a display name.
 * Looks up SipExten.txt for extension names, and ContactsContract for PSTN contacts.
 */
object DisplayNameResolver {
    private const val TAG = "DisplayNameResolver"
    /**
     * Resolved against context.filesDir, so the file is app-private and is only read here, never
     * written.
     */
    private const val EXTENSION_CACHE_FILE = "SipExten.txt"

    /**
     * Try to resolve display name for a phone number.
     * 1. If >5 digits: look up ContactsContract by number
     * 2. If <=5 digits: search SipExten.txt for pbx_exten match
     * 3. Fallback: return null
     */
    fun resolve(context: Context, number: String?): String? {
        // Null or blank input returns before any file or contacts access.
        if (number.isNullOrBlank()) return null
        return try {
            // The split is by character count, not digit count: "+1234" has five characters and
            // goes to the extension lookup.
            if (number.length > 5) {
                lookupPhoneContact(context, number)
            } else {
                lookupExtension(context, number)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error resolving display name for $number: ${e.message}")
            null
        }
    }

    private fun lookupExtension(context: Context, number: String): String? {
        try {
            val file = File(context.filesDir, EXTENSION_CACHE_FILE)
            // A missing file means no extension names are available, not an error.
            if (!file.exists()) return null

            val json = JSONObject(file.readText())
            // optString yields "" when "c" is absent, so such files are rejected; a numeric 0
            // still passes, because it becomes "0".
            if (json.optString("c") != "0") return null

            // "details" may be a real array or a string holding a serialized array; an absent or
            // empty value ends the lookup with null.
            val arr = if (json.optJSONArray("details") != null) {
                json.optJSONArray("details")
            } else {
                val detailsStr = json.optString("details")
                if (detailsStr.isNotEmpty()) JSONArray(detailsStr) else null
            } ?: return null

            // A linear scan with exact string comparison, so "0101" does not match "101". A match
            // whose exten_user is empty keeps the scan going, so a later duplicate that has a name
            // can still win.
            for (i in 0 until arr.length()) {
                // A non-object element throws here; the catch below then turns the whole lookup
                // into null.
                val item = arr.getJSONObject(i)
                if (item.optString("pbx_exten") == number) {
                    val name = item.optString("exten_user", "")
                    if (name.isNotEmpty()) return name
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error looking up extension: ${e.message}")
        }
        return null
    }

    private fun lookupPhoneContact(context: Context, number: String): String? {
        try {
            // Only whitespace, hyphens and parentheses are removed, so "(555) 123-4567" becomes
            // "5551234567" while "+" is kept.
            val normalizedNumber = number.replace("[\\s\\-()]+".toRegex(), "")
            val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )

            // With no selection, every phone row is read and compared in code, so cost grows with
            // the contact count; use closes the cursor even on the early return.
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val numIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                while (cursor.moveToNext()) {
                    // If either column is missing, the loop walks all rows without matching
                    // anything.
                    if (nameIdx >= 0 && numIdx >= 0) {
                        val contactNumber = cursor.getString(numIdx)?.replace("[\\s\\-()]+".toRegex(), "")
                        // Both sides get the same normalization but no country-code handling, so
                        // "+15551234567" does not equal "5551234567"; the first matching row wins.
                        if (contactNumber == normalizedNumber) {
                            return cursor.getString(nameIdx)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This also catches a SecurityException when contacts permission has not been granted.
            Log.e(TAG, "Error looking up phone contact: ${e.message}")
        }
        return null
    }

    /**
     * Load all extensions from SipExten.txt into a list of (extension, name) pairs.
     */
    fun loadAllExtensions(context: Context): List<Pair<String, String>> {
        // Returned after the catch, so entries parsed before a failure are still returned.
        val extensions = mutableListOf<Pair<String, String>>()
        try {
            val file = File(context.filesDir, EXTENSION_CACHE_FILE)
            if (!file.exists()) return extensions

            val json = JSONObject(file.readText())
            if (json.optString("c") != "0") return extensions

            val arr = if (json.optJSONArray("details") != null) {
                json.optJSONArray("details")
            } else {
                val detailsStr = json.optString("details")
                if (detailsStr.isNotEmpty()) JSONArray(detailsStr) else null
            } ?: return extensions

            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                val ext = item.optString("pbx_exten", "")
                val name = item.optString("exten_user", "")
                // Entries without an extension are dropped, while empty names are kept; duplicates
                // stay in file order.
                if (ext.isNotEmpty()) {
                    extensions.add(Pair(ext, name))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading all extensions: ${e.message}")
        }
        return extensions
    }
}
