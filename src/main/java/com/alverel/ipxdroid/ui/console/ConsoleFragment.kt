/*
 * Shows a call-forward console that loads its data through ConsoleViewModel and renders it as
 * do-not-disturb and GSM switches, a forward-mode label and a list of forward extensions, sending
 * switch changes back to the view model. onViewCreated sets the title on the activity-scoped
 * MainViewModel, attaches the list, installs click listeners, starts observing uiState and then
 * asks for a fetch. Each uiState emission removes the switch click listeners, writes the switch
 * states from the state, and installs them again through setupSwitchListeners. The view binding is
 * only usable between onCreateView and onDestroyView.
 */
package com.alverel.ipxdroid.ui.console

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.databinding.FragmentConsoleBinding
import com.alverel.ipxdroid.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class ConsoleFragment : Hilt_ConsoleFragment() {

    private val viewModel: ConsoleViewModel by viewModels()
    /**
     * Scoped to the host activity, so this is the same instance other fragments of that activity
     * get; here it is only used to set the screen title.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    
    private var _binding: FragmentConsoleBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    
    /**
     * Held by the fragment rather than the view, so it outlives a destroyed view and is reattached
     * to the new RecyclerView in onViewCreated.
     */
    private val forwardAdapter = ForwardExtensionAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentConsoleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainViewModel.updateTitle(getString(R.string.forward))
        
        binding.rvForwardExtensions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvForwardExtensions.adapter = forwardAdapter

        setupListeners()
        setupObservers()
        
        viewModel.fetchInfo()
    }

    private fun setupListeners() {
        // The click has already toggled the switch, so isChecked is the new value: turning on
        // waits for the confirm dialog, turning off is sent at once.
        binding.switchDnd.setOnClickListener {
            val isChecked = binding.switchDnd.isChecked
            if (isChecked) {
                showDndConfirmDialog()
            } else {
                viewModel.updateDnd(false)
            }
        }

        binding.switchGsm.setOnClickListener {
            val isChecked = binding.switchGsm.isChecked
            viewModel.updateGsm(isChecked)
        }

        binding.btnRefresh.setOnClickListener {
            viewModel.fetchInfo()
        }
    }

    private fun showDndConfirmDialog() {
        val msg = getString(R.string.alert_dnd_msg1) + "\n\n" +
                  getString(R.string.alert_dnd_msg2) + "\n" +
                  getString(R.string.alert_dnd_msg3)
                  
        // Not cancelable, so the user must choose; Cancel unchecks the switch because the click
        // had already checked it, and OK sends the change.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.alert_dnd_title))
            .setMessage(msg)
            .setPositiveButton(getString(R.string.alert_ok)) { _, _ ->
                viewModel.updateDnd(true)
            }
            .setNegativeButton(getString(R.string.alert_cancel)) { _, _ ->
                binding.switchDnd.isChecked = false
            }
            .setCancelable(false)
            .show()
    }

    private fun setupObservers() {
        // Also maps forwardModeText codes cf_1 to cf_5 to their titles, and any other code to an
        // empty label.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE

            // Update Switches without triggering listeners
            binding.switchDnd.setOnClickListener(null)
            binding.switchGsm.setOnClickListener(null)
            
            binding.switchDnd.isChecked = state.isDndEnabled
            binding.switchGsm.isChecked = state.isGsmEnabled
            
            // Restore listeners
            setupSwitchListeners()

            // Update Forward Mode Text
            binding.tvForwardMode.text = when(state.forwardModeText) {
                "cf_1" -> getString(R.string.str_title_cf_1)
                "cf_2" -> getString(R.string.str_title_cf_2)
                "cf_3" -> getString(R.string.str_title_cf_3)
                "cf_4" -> getString(R.string.str_title_cf_4)
                "cf_5" -> getString(R.string.str_title_cf_5)
                else -> ""
            }

            // Update List
            forwardAdapter.submitList(state.forwardExtensions)
            // An empty extension list hides the list view entirely.
            binding.rvForwardExtensions.visibility = if (state.forwardExtensions.isNotEmpty()) View.VISIBLE else View.GONE

            // Handle Success
            if (state.successMessage == "DATA_SUCCESS") {
                // Runs on every emission whose successMessage equals "DATA_SUCCESS", so a state
                // re-delivered to a new view shows the toast again.
                Toast.makeText(requireContext(), getString(R.string.result_msg_setting), Toast.LENGTH_SHORT).show()
            }

            // Handle Error
            state.error?.let {
                // "EMPTY_DETAILS" maps to a string resource; any other text is shown with a
                // leading "Error: " removed, so "Error: timeout" becomes "timeout".
                val errorMsg = when (it) {
                    "EMPTY_DETAILS" -> getString(R.string.str_toast_4)
                    else -> it.removePrefix("Error: ")
                }
                Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Installs the same listeners as setupListeners; the observer replaces the first set, so both
     * must stay in step.
     */
    private fun setupSwitchListeners() {
        binding.switchDnd.setOnClickListener {
            val isChecked = binding.switchDnd.isChecked
            if (isChecked) showDndConfirmDialog() else viewModel.updateDnd(false)
        }
        binding.switchGsm.setOnClickListener {
            val isChecked = binding.switchGsm.isChecked
            viewModel.updateGsm(isChecked)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the destroyed view is not kept alive; binding throws from here
        // until the next onCreateView.
        _binding = null
    }
}
