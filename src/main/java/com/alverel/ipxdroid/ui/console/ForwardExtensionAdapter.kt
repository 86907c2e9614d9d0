package com.alverel.ipxdroid.ui.console

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.model.DeviceType
import com.alverel.ipxdroid.data.model.ForwardExtension

/**
 * The console's forward extensions: name and number, then online state and device type.
 */
class ForwardExtensionAdapter :
    ListAdapter<ForwardExtension, ForwardExtensionAdapter.Holder>(Diff) {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.requireViewById(android.R.id.text1)
        val state: TextView = view.requireViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val context = holder.itemView.context
        holder.title.text = "${item.name}  ${item.number}"
        val online = context.getString(if (item.isOnline) R.string.screen_online else R.string.screen_offline)
        val device = context.getString(
            when (item.deviceType) {
                DeviceType.MOBILE -> R.string.screen_device_mobile
                DeviceType.SOFT_PHONE -> R.string.screen_device_soft_phone
                DeviceType.FIXED_PHONE -> R.string.screen_device_fixed_phone
            }
        )
        holder.state.text = "$online, $device"
    }

    object Diff : DiffUtil.ItemCallback<ForwardExtension>() {
        override fun areItemsTheSame(oldItem: ForwardExtension, newItem: ForwardExtension) =
            oldItem.number == newItem.number

        override fun areContentsTheSame(oldItem: ForwardExtension, newItem: ForwardExtension) = oldItem == newItem
    }
}
