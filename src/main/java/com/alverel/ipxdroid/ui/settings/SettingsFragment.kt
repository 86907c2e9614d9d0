package com.alverel.ipxdroid.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.ui.about.AboutActivity
import com.alverel.ipxdroid.ui.login.AccountActivity
import com.alverel.ipxdroid.ui.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Entry to the server settings, the account screen and the about screen.
 */
@AndroidEntryPoint(Fragment::class)
class SettingsFragment : Hilt_SettingsFragment() {

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.updateTitle(getString(R.string.screen_menu_settings))

        view.requireViewById<View>(R.id.btnServerSettings).setOnClickListener {
            findNavController().navigate(R.id.nav_server_settings)
        }
        view.requireViewById<View>(R.id.btnAccount).setOnClickListener {
            startActivity(Intent(requireContext(), AccountActivity::class.java))
        }
        view.requireViewById<View>(R.id.btnAbout).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
    }
}
