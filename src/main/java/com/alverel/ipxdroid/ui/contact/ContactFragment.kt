package com.alverel.ipxdroid.ui.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.model.PhoneContact
import com.alverel.ipxdroid.databinding.FragmentContactBinding
import com.alverel.ipxdroid.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The phone's own contacts, searchable by name or number; tapping one calls it.
 */
@AndroidEntryPoint(Fragment::class)
class ContactFragment : Hilt_ContactFragment() {

    private var _binding: FragmentContactBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ContactViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContactBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.updateTitle(getString(R.string.screen_menu_contacts))

        val adapter = ContactAdapter { contact ->
            val bundle = Bundle().apply {
                putString("CallDirection", "DialEgress")
                putString("CallNo", contact.phoneNumber)
                putString("CallName", contact.name)
            }
            findNavController().navigate(R.id.nav_in_call, bundle)
        }
        binding.rvContacts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvContacts.adapter = adapter

        viewModel.loadContacts()
        binding.etSearch.doAfterTextChanged { viewModel.filterContacts(it?.toString().orEmpty()) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.contacts.collect { adapter.submitList(it) }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** Two-line rows: name above number. */
    private class ContactAdapter(
        private val onItemClick: (PhoneContact) -> Unit
    ) : ListAdapter<PhoneContact, ContactAdapter.Holder>(Diff) {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.requireViewById(android.R.id.text1)
            val number: TextView = view.requireViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = getItem(position)
            holder.name.text = item.name
            holder.number.text = item.phoneNumber
            holder.itemView.setOnClickListener { onItemClick(item) }
        }

        // A contact with two numbers has two rows with the same id, so the number is part of the key.
        object Diff : DiffUtil.ItemCallback<PhoneContact>() {
            override fun areItemsTheSame(oldItem: PhoneContact, newItem: PhoneContact) =
                oldItem.id == newItem.id && oldItem.phoneNumber == newItem.phoneNumber

            override fun areContentsTheSame(oldItem: PhoneContact, newItem: PhoneContact) = oldItem == newItem
        }
    }
}
