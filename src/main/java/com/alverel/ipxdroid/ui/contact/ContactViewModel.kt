/*
 * Loads the device's phone-number rows from the contacts provider on the IO dispatcher and
 * publishes them as a list of PhoneContact through a StateFlow the UI observes. Both loadContacts
 * and filterContacts run the full query again, and filterContacts then narrows the result in
 * memory. Each new request cancels the previous job held in queryJob, so only the latest request
 * updates the flow.
 */
package com.alverel.ipxdroid.ui.contact

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alverel.ipxdroid.data.model.PhoneContact
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reading contacts needs the runtime permission. Without it the query throws, the exception is
 * caught, and an empty list is published.
 */
class ContactViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Starts empty, so observers see an empty list until the first load finishes.
     */
    private val _contacts = MutableStateFlow<List<PhoneContact>>(emptyList())
    val contacts: StateFlow<List<PhoneContact>> = _contacts

    /** The latest load or search; a newer one cancels it, so an older result never lands last. */
    private var queryJob: Job? = null

    fun loadContacts() {
        queryJob?.cancel()
        queryJob = viewModelScope.launch {
            _contacts.value = getPhoneContacts()
        }
    }

    private suspend fun getPhoneContacts(): List<PhoneContact> = withContext(Dispatchers.IO) {
        val list = mutableListOf<PhoneContact>()
        val contentResolver: ContentResolver = context.contentResolver
        
        // This is the Phone data table, so a contact with several numbers yields one PhoneContact
        // per number, all sharing the same id.
        val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        
        val sortOrder = "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
        
        try {
            // A null cursor leaves the list empty. The use block closes the cursor even when
            // reading throws.
            contentResolver.query(uri, projection, null, null, sortOrder)?.use { cursor ->
                val idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                
                while (cursor.moveToNext()) {
                    // If any of the three columns is missing, its index is -1 and every row is
                    // skipped, so the result is empty.
                    if (idIndex >= 0 && nameIndex >= 0 && numberIndex >= 0) {
                        val id = cursor.getString(idIndex)
                        val name = cursor.getString(nameIndex)
                        val number = cursor.getString(numberIndex)
                        list.add(PhoneContact(id, name, number))
                    }
                }
            }
        } catch (e: Exception) {
            // Rows read before the failure are kept and returned.
            e.printStackTrace()
        }
        
        return@withContext list
    }
    
    // 根据手机本地联系人的姓名或号码搜索
    fun filterContacts(query: String) {
        queryJob?.cancel()
        queryJob = viewModelScope.launch {
            val all = getPhoneContacts()
            if (query.isEmpty()) {
                _contacts.value = all
            } else {
                // Name matching ignores case, but number matching is a plain substring test on the
                // stored text. For example, the query 5550 does not match a number stored as
                // 555-0102.
                _contacts.value = all.filter { 
                    it.name.contains(query, ignoreCase = true) || 
                    it.phoneNumber.contains(query) 
                }
            }
        }
    }
}
