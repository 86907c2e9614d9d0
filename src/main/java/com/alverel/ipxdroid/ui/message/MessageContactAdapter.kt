/*
 * Shows each Contact as one row holding its SIP address and status text, and hands the tapped
 * Contact back through the onItemClick callback. Rows are read from the list reference given at
 * construction, so the row count and content follow that list whenever the owner calls
 * notifyDataSetChanged.
 */
package com.alverel.ipxdroid.ui.message

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.databinding.ItemMessageContactBinding
import com.alverel.ipxdroid.utils.Contact

/**
 * 联系人列表适配器
 */
class MessageContactAdapter(
    private val context: Context,
    private val contacts: List<Contact>,
    private val onItemClick: (Contact) -> Unit
) : RecyclerView.Adapter<MessageContactAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches each row itself; passing the parent
        // still lets the row's layout params resolve against it.
        val binding = ItemMessageContactBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.bind(contact)
    }

    override fun getItemCount(): Int = contacts.size

    inner class ViewHolder(val binding: ItemMessageContactBinding) : 
        RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: Contact) {
            binding.tvContactInfo.text = contact.sipAddr
            binding.tvStatus.text = contact.currentStatusToString()
            
            // The listener is set again on every bind because holders are recycled, so the new
            // lambda replaces the old one and a reused row reports its current contact, not the
            // one it showed before.
            binding.root.setOnClickListener {
                onItemClick(contact)
            }
        }
    }
}
