package com.alverel.ipxdroid.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.main.MainViewModel
import com.alverel.ipxdroid.utils.CallManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Shows and edits the SIP server fields of the saved RegisterData. Save stores them and
 * registers again with the new values.
 */
@AndroidEntryPoint(Fragment::class)
class ServerSettingsFragment : Hilt_ServerSettingsFragment() {

    @Inject lateinit var preferencesManager: PreferencesManager
    // Injected as the screen's members; this plain form does not use them.
    @Inject lateinit var callManager: CallManager
    @Inject lateinit var remoteRepository: RemoteRepository

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_server_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.updateTitle(getString(R.string.screen_server_settings))

        val sipServer = view.requireViewById<EditText>(R.id.etSipServer)
        val sipPort = view.requireViewById<EditText>(R.id.etSipPort)
        val transType = view.requireViewById<EditText>(R.id.etSipTransType)
        val srtpType = view.requireViewById<EditText>(R.id.etSipSrtpType)
        val stunServer = view.requireViewById<EditText>(R.id.etStunServer)
        val stunPort = view.requireViewById<EditText>(R.id.etStunPort)
        val userDomain = view.requireViewById<EditText>(R.id.etUserDomain)
        val authName = view.requireViewById<EditText>(R.id.etUserAuthName)

        // Fields are filled only on first creation, so edits survive a re-creation.
        if (savedInstanceState == null) {
            val data = preferencesManager.getRegisterData()
            sipServer.setText(data.sipServer)
            sipPort.setText(data.sipPort)
            transType.setText(data.sipTransType.toString())
            srtpType.setText(data.sipSrtpType.toString())
            stunServer.setText(data.stunServer)
            stunPort.setText(data.stunPort)
            userDomain.setText(data.userDomain)
            authName.setText(data.userAuthName)
        }

        view.requireViewById<View>(R.id.btnSave).setOnClickListener {
            val data = preferencesManager.getRegisterData()
            // A number field that does not parse keeps its saved value.
            preferencesManager.saveRegisterData(
                data.copy(
                    sipServer = sipServer.text.toString().trim(),
                    sipPort = sipPort.text.toString().trim(),
                    sipTransType = transType.text.toString().trim().toIntOrNull() ?: data.sipTransType,
                    sipSrtpType = srtpType.text.toString().trim().toIntOrNull() ?: data.sipSrtpType,
                    stunServer = stunServer.text.toString().trim(),
                    stunPort = stunPort.text.toString().trim(),
                    userDomain = userDomain.text.toString().trim(),
                    userAuthName = authName.text.toString().trim()
                )
            )
            val context = requireContext()
            ContextCompat.startForegroundService(
                context,
                Intent(context, PortSipService::class.java).setAction(PortSipService.ACTION_REGISTER)
            )
            Toast.makeText(context, getString(R.string.screen_saved), Toast.LENGTH_SHORT).show()
        }
    }
}
