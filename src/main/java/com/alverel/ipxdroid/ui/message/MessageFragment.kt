/*
 * Drives a presence and messaging screen: the user adds contacts, subscribes to them, accepts or
 * refuses pending subscriptions, publishes a status and sends one-off text messages through the
 * injected PortSipSdk engine. Contacts live in the ContactManager singleton; the adapter renders
 * that list, and tapping a row stores it in selectedContact and copies its address into the
 * contact field. Each button that calls the engine first passes isOnline, which checks
 * callManager.isRegistered. The adapter is built in onViewCreated before onResume registers the
 * presence receiver and refreshes, and onPause unregisters that receiver again.
 */
package com.alverel.ipxdroid.ui.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.databinding.FragmentMessageBinding
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.utils.CallManager
import com.alverel.ipxdroid.utils.Contact
import com.alverel.ipxdroid.utils.ContactManager
import com.portsip.PortSipSdk
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class MessageFragment : Hilt_MessageFragment() {

    private var _binding: FragmentMessageBinding? = null
    /**
     * Throws if touched before onCreateView or after onDestroyView has set _binding to null.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in setupRecyclerView; updateListView called before that would throw on the
     * uninitialised property.
     */
    private lateinit var adapter: MessageContactAdapter

    @Inject
    lateinit var callManager: CallManager

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var mEngine: PortSipSdk

    /**
     * Last tapped row; subscribe, accept and refuse act only on it, and onClearContact resets it.
     */
    private var selectedContact: Contact? = null
    /**
     * Picks how status is published in onSendStatus and whether contacts added here start out
     * ACCEPTED.
     */
    private var isPresenceAgent = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupClickListeners()
    }

    private fun setupRecyclerView() {
        adapter = MessageContactAdapter(
            requireContext(),
            ContactManager.getInstance().getContacts()
        ) { contact ->
            selectedContact = contact
            binding.etContact.setText(contact.sipAddr)
        }
        binding.rvContacts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvContacts.adapter = adapter
    }

    /**
     * Only the presence-change action triggers a redraw; any other action falls through the when
     * and is ignored.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                PortSipService.ACTION_PRESENCE_CHANGE -> {
                    updateListView()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter().apply {
            addAction(PortSipService.ACTION_PRESENCE_CHANGE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED, available from Android 13, stops other apps from delivering
            // broadcasts to this receiver.
            requireContext().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(broadcastReceiver, filter)
        }
        // Redraws on resume because presence broadcasts sent while paused were never received.
        updateListView()
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to avoid holding the
        // destroyed view tree.
        _binding = null
    }

    private fun setupClickListeners() {
        binding.btAddContact.setOnClickListener { onAddContact() }
        binding.btnSendStatus.setOnClickListener { onSendStatus() }
        binding.btnSubscribe.setOnClickListener { onSubscribe() }
        binding.btnAccept.setOnClickListener { onAcceptSubscribe() }
        binding.btnRefuse.setOnClickListener { onRefuseSubscribe() }
        binding.btnClear.setOnClickListener { onClearContact() }
        binding.btnSendMsg.setOnClickListener { onSendMessage() }
    }

    private fun isOnline(): Boolean {
        if (!callManager.isRegistered) {
            Toast.makeText(requireContext(), "Please login first", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun onAddContact() {
        if (!isOnline()) return
        val sentTo = binding.etContact.text.toString()
        if (sentTo.isBlank()) return

        // An address already in the store is neither subscribed nor added again; entering the same
        // address twice leaves one row, though the list is still redrawn.
        if (ContactManager.getInstance().findContactBySipAddr(sentTo) == null) {
            mEngine.presenceSubscribe(sentTo, "hello")

            val contact = Contact().apply {
                sipAddr = sentTo
                // In agent mode the new contact is marked ACCEPTED at once; otherwise its state
                // stays whatever Contact starts with.
                if (isPresenceAgent) {
                    state = Contact.SubscribeStateFlag.ACCEPTED
                }
            }
            ContactManager.getInstance().addContact(contact)
        }
        updateListView()
    }

    private fun onSubscribe() {
        if (!isOnline()) return
        selectedContact?.let { contact ->
            mEngine.presenceSubscribe(contact.sipAddr, "hello")
        }
        updateListView()
    }

    private fun onClearContact() {
        // Empties the shared store, so every other reader of ContactManager sees no contacts
        // afterwards.
        ContactManager.getInstance().removeAll()
        selectedContact = null
        updateListView()
    }

    private fun onSendStatus() {
        if (!isOnline()) return
        val status = binding.etStatus.text.toString()
        if (status.isBlank()) return

        // Agent mode makes a single call with id 0; otherwise one call is made per ACCEPTED
        // contact with its own subId, and contacts in any other state are skipped.
        if (isPresenceAgent) {
            mEngine.setPresenceStatus(0, status)
        } else {
            ContactManager.getInstance().getContacts().forEach { contact ->
                if (contact.state == Contact.SubscribeStateFlag.ACCEPTED) {
                    mEngine.setPresenceStatus(contact.subId, status)
                }
            }
        }
    }

    private fun onAcceptSubscribe() {
        if (!isOnline()) return
        selectedContact?.let { contact ->
            if (contact.state == Contact.SubscribeStateFlag.UNSETTLED) {
                mEngine.presenceAcceptSubscribe(contact.subId)
                contact.state = Contact.SubscribeStateFlag.ACCEPTED
                var status = binding.etStatus.text.toString()
                // A blank status field falls back to the text "hello".
                if (status.isBlank()) status = "hello"
                mEngine.setPresenceStatus(contact.subId, status)
            }
        }
        updateListView()
    }

    private fun onRefuseSubscribe() {
        if (!isOnline()) return
        selectedContact?.let { contact ->
            if (contact.state == Contact.SubscribeStateFlag.UNSETTLED) {
                mEngine.presenceRejectSubscribe(contact.subId)
                contact.state = Contact.SubscribeStateFlag.REJECTED
                // After refusal the contact is REJECTED, so later accept or refuse presses on it
                // do nothing.
                contact.subId = 0
            }
        }
        updateListView()
    }

    private fun onSendMessage() {
        if (!isOnline()) return
        val message = binding.etMessage.text.toString()
        val sentTo = binding.etMsgDest.text.toString()

        // The destination is checked first, so with both fields blank only the destination toast
        // appears.
        if (sentTo.isBlank()) {
            Toast.makeText(requireContext(), "Please input send to target", Toast.LENGTH_SHORT).show()
            return
        }
        if (message.isBlank()) {
            Toast.makeText(requireContext(), "Please input message content", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Kotlin's toByteArray encodes as UTF-8 and the byte count is what gets passed, e.g.
        // "héllo" is 5 characters but 6 bytes.
        val msgBinary = message.toByteArray()
        mEngine.sendOutOfDialogMessage(sentTo, "text", "plain", false, msgBinary, msgBinary.size)
    }

    private fun updateListView() {
        // Redraws every row from the list the adapter was built with; no per-item change is
        // reported.
        adapter.notifyDataSetChanged()
    }
}
