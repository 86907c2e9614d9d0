/*
 * Displays a list of Extension records in a RecyclerView. Data arrives through ListAdapter's
 * submitList, and ExtensionDiffCallback decides which rows change. Each ExtensionViewHolder shows
 * number, name and department, picks a status icon from imageSource, and sends clicks on the row
 * or the call button to onItemClick.
 */
package com.alverel.ipxdroid.ui.extension

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.model.Extension
import com.alverel.ipxdroid.data.model.ExtensionStatus
import com.alverel.ipxdroid.databinding.ItemExtensionBinding

class ExtensionAdapter(
    private val onItemClick: (Extension) -> Unit
) : ListAdapter<Extension, ExtensionAdapter.ExtensionViewHolder>(ExtensionDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtensionViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = ItemExtensionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ExtensionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ExtensionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ExtensionViewHolder(
        private val binding: ItemExtensionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are recycled, so every field and both click listeners are set again on each bind
         * to avoid showing a previous item's data.
         */
        fun bind(item: Extension) {
            binding.tvNumber.text = item.number
            binding.tvName.text = item.name
            binding.tvDepartment.text = item.department

            // 根据 imageSource 字段匹配图标
            val iconRes = when (item.imageSource) {
                "smart_phone_on.png" -> R.drawable.ic_smartphone_online
                "telephone_gray.png" -> R.drawable.ic_telephone_offline
                "telephone.png" -> R.drawable.ic_telephone_offline
                "computer_off.png" -> R.drawable.ic_computer_offline
                "smart_phone_off.png" -> R.drawable.ic_smartphone_offline
                "telephone_green.png" -> R.drawable.ic_telephone_online
                "computer_on.png" -> R.drawable.ic_computer_online
                // 后备方案：根据类型和状态决定
                else -> when {
                    // Exact file names are matched first, so "telephone.png" always gets the
                    // offline icon whatever the status. Other names fall back to substring checks
                    // in order: telephone, then computer, then smart_phone. For example,
                    // "telephone_red.png" with BUSY gives ic_telephone_online.
                    item.imageSource.contains("telephone") -> {
                        // 根据状态选择在线/离线图标
                        if (item.status == ExtensionStatus.ONLINE || item.status == ExtensionStatus.BUSY) {
                            R.drawable.ic_telephone_online
                        } else R.drawable.ic_telephone_offline
                    }
                    item.imageSource.contains("computer") -> {
                        // ONLINE and BUSY both count as online here; every other status gets the
                        // offline icon.
                        if (item.status == ExtensionStatus.ONLINE || item.status == ExtensionStatus.BUSY) {
                            R.drawable.ic_computer_online
                        } else R.drawable.ic_computer_offline
                    }
                    item.imageSource.contains("smart_phone") -> {
                        if (item.status == ExtensionStatus.ONLINE || item.status == ExtensionStatus.BUSY) {
                            R.drawable.ic_smartphone_online
                        } else R.drawable.ic_smartphone_offline
                    }
                    else -> R.drawable.ic_telephone_offline  // 默认离线电话图标
                }
            }
            binding.ivStatus.setImageResource(iconRes)

            // The lambdas capture this bind's item, so a recycled holder reports the item it now
            // shows.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.btnCall.setOnClickListener { onItemClick(item) }
        }
    }

    class ExtensionDiffCallback : DiffUtil.ItemCallback<Extension>() {
        override fun areItemsTheSame(oldItem: Extension, newItem: Extension): Boolean {
            // The id identifies the same row across lists, so DiffUtil can detect moves and
            // updates.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Extension, newItem: Extension): Boolean {
            // Uses ==, which is Extension's equals, to decide whether a row needs rebinding.
            return oldItem == newItem
        }
    }
}
