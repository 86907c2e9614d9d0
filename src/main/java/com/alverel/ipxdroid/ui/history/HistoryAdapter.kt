/*
 * Renders call-history rows in a RecyclerView and diffs submitted lists through
 * HistoryDiffCallback. Edit mode and the selected ids live in the adapter rather than in the
 * items, so the owner pushes them in with setEditMode and setSelectedIds, and each of these
 * rebinds every row. Each bind derives the status text, icon and number color from direction and
 * billDuration. In edit mode a row tap goes to onItemSelect with the row id; otherwise it goes to
 * onItemClick.
 */
package com.alverel.ipxdroid.ui.history

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import com.alverel.ipxdroid.databinding.ItemCallHistoryBinding

/**
 * onItemSelect receives only an id and the adapter never changes selectedIds itself, so a
 * selection shows only after the owner calls setSelectedIds with the new set.
 */
class HistoryAdapter(
    private val onItemClick: (CallDetailEntity) -> Unit,
    private val onItemSelect: ((Int) -> Unit)? = null
) : ListAdapter<CallDetailEntity, HistoryAdapter.HistoryViewHolder>(HistoryDiffCallback()) {

    private var isEditMode = false
    /**
     * Replaced wholesale by setSelectedIds; rows check membership by CallDetailEntity.id.
     */
    private var selectedIds = setOf<Int>()

    fun setEditMode(editMode: Boolean) {
        if (isEditMode != editMode) {
            isEditMode = editMode
            // Edit mode is not part of the items, so DiffUtil cannot see the change and every row
            // is rebound to show or hide its checkbox. A call with the current mode does nothing.
            notifyDataSetChanged()
        }
    }

    fun setSelectedIds(ids: Set<Int>) {
        selectedIds = ids
        // Rebinds all rows even when the new set equals the old one, since no comparison is made
        // here.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemCallHistoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class HistoryViewHolder(
        private val binding: ItemCallHistoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CallDetailEntity) {
            val ctx = binding.root.context

            // Number
            binding.tvNumber.text = item.telephone

            // Date and duration
            binding.tvDate.text = HistoryViewModel.formatDate(ctx, item.callDateTime)
            // An empty result, for zero or negative seconds, hides the duration view so a recycled
            // row does not keep stale text.
            val durationStr = HistoryViewModel.formatDuration(ctx, item.billDuration)
            if (durationStr.isNotEmpty()) {
                binding.tvDuration.text = durationStr
                binding.tvDuration.visibility = View.VISIBLE
            } else {
                binding.tvDuration.visibility = View.GONE
            }

            // Status text
            binding.tvStatus.text = item.disPosition.ifEmpty {
                when (item.direction) {
                    "Missed" -> ctx.getString(R.string.str_missedcall)
                    "Ingress" -> if (item.billDuration > 0) ctx.getString(R.string.str_call_incoming) else ctx.getString(R.string.str_missedcall)
                    "DialEgress" -> ctx.getString(R.string.str_call_outgoing)
                    "Egress" -> ctx.getString(R.string.str_call_outgoing)
                    else -> ""
                }
            }

            // Call type icon and number color
            val defaultTextColor = ContextCompat.getColor(binding.root.context, R.color.text_primary)
            when {
                // Uses the same missed rule as the status text and is checked first, so a
                // zero-length "Ingress" call gets the missed icon and a red number instead of the
                // incoming branch.
                item.direction == "Missed" || (item.direction == "Ingress" && item.billDuration == 0) -> {
                    binding.ivType.setImageResource(R.drawable.ic_call_missed)
                    binding.tvNumber.setTextColor(Color.RED)
                }
                item.direction == "Egress" || item.direction == "DialEgress" -> {
                    binding.ivType.setImageResource(R.drawable.ic_call_outgoing)
                    // The color is reset in every branch because a recycled view may still carry
                    // the red from a missed row.
                    binding.tvNumber.setTextColor(defaultTextColor)
                }
                item.direction == "Ingress" -> {
                    binding.ivType.setImageResource(R.drawable.ic_call_incoming)
                    binding.tvNumber.setTextColor(defaultTextColor)
                }
                else -> {
                    binding.ivType.setImageResource(R.drawable.ic_call_incoming)
                    binding.tvNumber.setTextColor(defaultTextColor)
                }
            }

            // Selection checkbox
            binding.cbSelect.setOnCheckedChangeListener(null) // Remove previous listener
            val isSelected = selectedIds.contains(item.id)

            if (isEditMode) {
                binding.cbSelect.visibility = View.VISIBLE
                // Set while no listener is attached, so restoring the checked state of a recycled
                // row does not call onItemSelect.
                binding.cbSelect.isChecked = isSelected
                // The checked value is ignored and each change only reports the id, leaving the
                // owner to toggle it.
                binding.cbSelect.setOnCheckedChangeListener { _, _ ->
                    onItemSelect?.invoke(item.id)
                }
                if (isSelected) {
                    binding.root.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.history_selected_bg))
                } else {
                    // Cleared so a recycled row does not keep the selected background.
                    binding.root.background = null
                }
            } else {
                binding.cbSelect.visibility = View.GONE
                binding.cbSelect.isChecked = false
                binding.root.background = null
            }

            // Click handlers
            binding.root.setOnClickListener {
                // isEditMode is read from the adapter at tap time, so in edit mode a row tap
                // selects the same way the checkbox does.
                if (isEditMode) {
                    onItemSelect?.invoke(item.id)
                } else {
                    onItemClick(item)
                }
            }
        }
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<CallDetailEntity>() {
        /**
         * Rows are matched by id, then compared with equals to decide whether the row needs
         * rebinding.
         */
        override fun areItemsTheSame(old: CallDetailEntity, new: CallDetailEntity) = old.id == new.id
        override fun areContentsTheSame(old: CallDetailEntity, new: CallDetailEntity) = old == new
    }
}
