/*
 * Shows the call history list, filtered by a row of radio tabs, with an edit mode for picking and
 * deleting entries. The fragment holds the view binding only between onCreateView and
 * onDestroyView. HistoryViewModel keeps the history, the edit-mode flag and the selected ids as
 * flows whose current value is also read through value. While the view is at least STARTED, those
 * flows are collected and pushed into HistoryAdapter and the button states. Tabs, item selection
 * and the buttons only call the view model, and the screen redraws from the flows. The shared
 * MainViewModel receives the screen title.
 */
package com.alverel.ipxdroid.ui.history

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.databinding.FragmentHistoryBinding
import com.alverel.ipxdroid.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class HistoryFragment : Hilt_HistoryFragment() {

    private var _binding: FragmentHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel: HistoryViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Created in setupRecyclerView, which must run before observeViewModel, because the collectors
     * call the adapter.
     */
    private lateinit var adapter: HistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.updateTitle(getString(R.string.str_recent))
        setupRecyclerView()
        setupTabButtons()
        setupActionButtons()
        // Runs last so the adapter and listeners exist before any flow value reaches them.
        observeViewModel()
    }

    private fun setupRecyclerView() {
        adapter = HistoryAdapter(
            onItemClick = { callDetail ->
                val bundle = Bundle().apply {
                    // Tapping an entry opens nav_in_call with this direction value and the entry's
                    // number.
                    putString("CallDirection", "DialEgress")
                    putString("CallNo", callDetail.telephone)
                }
                findNavController().navigate(R.id.nav_in_call, bundle)
            },
            onItemSelect = { id ->
                viewModel.toggleSelection(id)
            }
        )
        binding.rvHistory.layoutManager = LinearLayoutManager(context)
        binding.rvHistory.adapter = adapter
    }

    private fun setupTabButtons() {
        binding.rgCallType.setOnCheckedChangeListener { _, checkedId ->
            val filterType = when (checkedId) {
                R.id.rbAll -> CallFilterType.ALL
                R.id.rbOutgoing -> CallFilterType.OUTGOING
                R.id.rbIncoming -> CallFilterType.INCOMING
                R.id.rbMissed -> CallFilterType.MISSED
                else -> CallFilterType.ALL
            }
            viewModel.setFilterType(filterType)
        }
    }

    private fun setupActionButtons() {
        binding.btnDelete.setOnClickListener {
            // The button has two roles. Outside edit mode, a click only enters edit mode. Inside
            // it, the click asks to confirm deletion when at least one id is selected, otherwise
            // it shows a toast.
            if (viewModel.isEditMode.value) {
                val selectedCount = viewModel.selectedIds.value.size
                if (selectedCount > 0) {
                    showDeleteConfirmDialog(selectedCount)
                } else {
                    Toast.makeText(context, getString(R.string.alert_msg_delete), Toast.LENGTH_SHORT).show()
                }
            } else {
                viewModel.toggleEditMode()
            }
        }

        binding.btnSelectAll.setOnClickListener {
            val allIds = viewModel.callHistory.value.map { it.id }
            // Compares only counts. With 3 entries, 3 selected clears the selection, and 2
            // selected selects all 3.
            if (viewModel.selectedIds.value.size == allIds.size) {
                viewModel.clearSelection()
            } else {
                viewModel.selectAll(allIds)
            }
        }
    }

    private fun showDeleteConfirmDialog(count: Int) {
        // Only the positive button deletes, and cancel just dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.alert_window_title_delete)
            .setMessage(getString(R.string.alert_confirm_delete))
            .setPositiveButton(R.string.alert_delete) { _, _ ->
                viewModel.deleteSelected()
            }
            .setNegativeButton(R.string.alert_cancel, null)
            .show()
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels the three collectors when the view drops below STARTED and restarts them on
            // return, so the binding is not touched while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.callHistory.collect { history ->
                        adapter.submitList(history)
                        // The empty label and the list always have opposite visibility.
                        binding.tvEmpty.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
                        binding.rvHistory.visibility = if (history.isEmpty()) View.GONE else View.VISIBLE
                    }
                }

                launch {
                    viewModel.isEditMode.collect { editMode ->
                        adapter.setEditMode(editMode)
                        binding.btnSelectAll.visibility = if (editMode) View.VISIBLE else View.GONE
                        if (editMode) {
                            // This icon marks edit mode, but a click still goes through the delete
                            // branch above.
                            binding.btnDelete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                        } else {
                            binding.btnDelete.setImageResource(android.R.drawable.ic_menu_delete)
                        }
                    }
                }

                launch {
                    viewModel.selectedIds.collect { ids ->
                        adapter.setSelectedIds(ids)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed views are not kept while the fragment instance lives
        // on, for example on the back stack.
        _binding = null
    }
}
