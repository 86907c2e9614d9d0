package com.alverel.ipxdroid.ui.extension

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.databinding.FragmentExtensionBinding
import com.alverel.ipxdroid.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The company extension directory: department filter, search, sync and tap to call.
 */
@AndroidEntryPoint(Fragment::class)
class ExtensionFragment : Hilt_ExtensionFragment() {

    @Inject lateinit var preferencesManager: PreferencesManager

    private var _binding: FragmentExtensionBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ExtensionViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExtensionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.updateTitle(getString(R.string.screen_menu_extensions))

        val adapter = ExtensionAdapter { ext -> call(ext.number, ext.name) }
        binding.rvExtensions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvExtensions.adapter = adapter

        val deptAdapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, mutableListOf())
        deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spDepartment.adapter = deptAdapter
        binding.spDepartment.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                deptAdapter.getItem(position)?.let { viewModel.setSelectedDepartment(it) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        binding.etSearch.doAfterTextChanged { viewModel.setSearchQuery(it?.toString().orEmpty()) }

        val accountId = preferencesManager.getRegisterData().accountId
        binding.btnSync.setOnClickListener { viewModel.loadExtensions(accountId, forceRefresh = true) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.extensions.collect { list ->
                        adapter.submitList(list)
                        binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    viewModel.departments.collect { depts ->
                        deptAdapter.clear()
                        deptAdapter.addAll(depts)
                        // Keeps the department chosen before the list was refilled; when it is gone,
                        // the first entry (all departments) is chosen, in the spinner and the filter.
                        val index = depts.indexOf(viewModel.selectedDepartment.value)
                        binding.spDepartment.setSelection(maxOf(index, 0))
                        if (index < 0) viewModel.setSelectedDepartment(depts[0])
                    }
                }
                launch {
                    viewModel.isLoading.collect { loading ->
                        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    viewModel.errorMessage.collect { error ->
                        if (error != null) {
                            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
                            viewModel.clearError()
                        }
                    }
                }
            }
        }

        // Reads the SipExten.txt cache when it holds data, else asks the server.
        viewModel.loadExtensions(accountId)
    }

    private fun call(number: String, name: String) {
        val bundle = Bundle().apply {
            putString("CallDirection", "DialEgress")
            putString("CallNo", number)
            putString("CallName", name)
        }
        findNavController().navigate(R.id.nav_in_call, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
