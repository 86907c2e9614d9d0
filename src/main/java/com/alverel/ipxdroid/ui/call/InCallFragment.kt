/*
 * Drives the in-call screen for one session: the session id, direction, number and name come in as
 * navigation arguments and are passed to InCallViewModel.initSession. The view model's uiState
 * LiveData is the only thing the observer renders, covering Incoming, Outgoing, Connected (one
 * line, or two line rows with transfer and conference controls) and Finished, which pops the back
 * stack after 1.5 s. Button clicks and dialogs for audio route, blind or attended transfer and
 * DTMF call back into the view model. A receiver registered from onResume to onPause forwards
 * service broadcasts about call status and audio route to the view model. A proximity wake lock is
 * taken when the call connects and released on Finished or when the view is destroyed.
 */
package com.alverel.ipxdroid.ui.call

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.databinding.FragmentInCallBinding
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.utils.DisplayNameResolver
import com.alverel.ipxdroid.utils.Session
import com.alverel.ipxdroid.utils.SoundManager
import com.portsip.PortSipEnumDefine.AudioDevice

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class InCallFragment : Hilt_InCallFragment() {

    companion object {
        private const val TAG = "InCallFragment"
    }

    /**
     * The binding exists only between onCreateView and onDestroyView, and the getter throws
     * outside that window. Code that can run later, such as the delayed pop or onPause, checks
     * _binding for null first.
     */
    private var _binding: FragmentInCallBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the same view model and its uiState survive view recreation and
     * configuration changes.
     */
    private val viewModel: InCallViewModel by viewModels()
    /**
     * Runs on the main looper and only carries the delayed pop after Finished. Its pending posts
     * are cleared in onPause when that state is set, and always in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only between acquire and release. Holding on to it lets acquireProximityWakeLock
     * skip repeat acquires while the lock is held.
     */
    private var proximityWakeLock: PowerManager.WakeLock? = null

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires. The
     * result maps each requested permission to its grant. When every entry is true the device
     * dialog is opened again, and that dialog checks the permissions once more before listing
     * routes.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            val allGranted = results.values.all { it }
            if (allGranted) {
                showAudioDeviceDialog()
            } else {
                Toast.makeText(requireContext(), "藍牙權限未授予", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * The callback is tied to this fragment's lifecycle and is enabled with an empty handler. A
     * back press therefore does nothing while the fragment is started, and the user leaves only
     * through the pops below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通話中攔截返回鍵
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 通話中不處理特別行為
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentInCallBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The INVALID_SESSION_ID fallback applies only when arguments itself is null.
        // Bundle.getLong returns 0 for an absent key.
        val sessionId = arguments?.getLong("SessionID") ?: Session.INVALID_SESSION_ID
        val callType = arguments?.getString("CallDirection")
        val callNo = arguments?.getString("CallNo")
        val callName = arguments?.getString("CallName")
        Log.d(TAG, "onViewCreated: sessionId=$sessionId, callType=$callType, callNo=$callNo, callName=$callName")
        // The session is set up before observers attach, so the first value they receive already
        // reflects this call.
        viewModel.initSession(sessionId, callType, callNo, callName)

        setupObservers()
        setupListeners()

        // initSession 後若狀態仍為 Idle，直接退出
        if (viewModel.uiState.value is InCallViewModel.CallUiState.Idle) {
            Log.w(TAG, "onViewCreated: Idle after initSession, popping back stack")
            findNavController().popBackStack()
        }
    }

    /**
     * Each listener only forwards to the view model; the screen changes later, when the view model
     * emits a new uiState.
     */
    private fun setupListeners() {
        // 接聽
        binding.btnAnswer.setOnClickListener { viewModel.answerCall() }
        // 拒絕
        binding.btnRejectIncoming.setOnClickListener { viewModel.rejectCall() }
        // 掛斷
        binding.btnHangup.setOnClickListener { viewModel.hangupCall() }
        // 靜音
        binding.btnMute.setOnClickListener { viewModel.toggleMute() }
        // 音訊裝置選擇
        binding.btnSpeaker.setOnClickListener { showAudioDeviceDialog() }
        // Hold
        binding.btnHold.setOnClickListener { viewModel.toggleHold() }
        // Transfer
        binding.btnTransfer.setOnClickListener { onTransferClicked() }
        // DTMF 鍵盤
        binding.btnKeypad.setOnClickListener { showDtmfKeypad() }
        // 換接
        binding.btnSwap.setOnClickListener { viewModel.swapCalls() }
        // 合併
        binding.btnConference.setOnClickListener { viewModel.toggleConference() }
    }

    private fun setupObservers() {
        // Observed with the view lifecycle, so no updates arrive after the binding is nulled. Each
        // branch sets every visibility it touches because any state can follow any other.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            Log.d(TAG, "uiState changed to: $state")
            when (state) {
                is InCallViewModel.CallUiState.Idle -> {
                    Log.d(TAG, "State: Idle")
                }
                is InCallViewModel.CallUiState.Incoming -> {
                    Log.d(TAG, "State: Incoming - name=${state.name}, number=${state.number}")
                    // Incoming shows the answer and reject group and hides hangup and duration
                    // until the call is answered.
                    binding.groupIncoming.visibility = View.VISIBLE
                    binding.groupConnected.visibility = View.GONE
                    binding.btnHangup.visibility = View.GONE
                    binding.tvStatus.text = getString(R.string.notice_incoming_call_caller)
                    binding.tvName.text = state.name
                    binding.tvNumber.text = state.number
                    binding.tvDuration.visibility = View.GONE
                }
                is InCallViewModel.CallUiState.Outgoing -> {
                    Log.d(TAG, "State: Outgoing - name=${state.name}, number=${state.number}, status=${state.status}")
                    // Outgoing shows only hangup; its status text comes from the state rather than
                    // a fixed string.
                    binding.groupIncoming.visibility = View.GONE
                    binding.groupConnected.visibility = View.GONE
                    binding.btnHangup.visibility = View.VISIBLE
                    binding.tvStatus.text = state.status
                    binding.tvName.text = state.name
                    binding.tvNumber.text = state.number
                    binding.tvDuration.visibility = View.GONE
                }
                is InCallViewModel.CallUiState.Connected -> {
                    Log.d(TAG, "State: Connected - duration=${state.duration}")
                    binding.groupIncoming.visibility = View.GONE
                    binding.groupConnected.visibility = View.VISIBLE
                    binding.btnHangup.visibility = View.VISIBLE

                    // Called on every Connected emission, including duration ticks. The isHeld
                    // check in acquireProximityWakeLock keeps this to a single acquire.
                    acquireProximityWakeLock()

                    val lines = state.lines
                    // Exactly two LineInfo entries switch to the two-row layout. A null list or
                    // any other size falls back to the single-line view.
                    if (lines != null && lines.size == 2) {
                        binding.groupOneLine.visibility = View.GONE
                        binding.twoLineContainer.visibility = View.VISIBLE
                        // The index picks the line-1 or line-2 drawable set for each row.
                        bindLineRow(binding.imgStatusLine1, binding.tvLine1Caller, binding.tvLine1Duration, lines[0], 0)
                        bindLineRow(binding.imgStatusLine2, binding.tvLine2Caller, binding.tvLine2Duration, lines[1], 1)
                    } else {
                        binding.twoLineContainer.visibility = View.GONE
                        binding.groupOneLine.visibility = View.VISIBLE
                        binding.tvStatus.text = getString(if (state.isRemoteHold) R.string.str_remote_hold else R.string.str_connected)
                        // In the single-line view, name and number come from the view model's
                        // callName and callNumber LiveData, not from the state, and null shows as
                        // empty text.
                        binding.tvName.text = viewModel.callName.value ?: ""
                        binding.tvNumber.text = viewModel.callNumber.value ?: ""
                        binding.tvDuration.visibility = View.VISIBLE
                        binding.tvDuration.text = state.duration
                    }

                    // The selected state drives the toggled look of the mute and hold buttons.
                    binding.btnMute.isSelected = state.isMuted
                    binding.btnHold.isSelected = state.isHold

                    // Speaker 按鈕：反映當前音訊裝置
                    updateAudioDeviceButton(state.currentAudioDevice)

                    // Transfer 按鈕狀態
                    if (state.isTransferReady) {
                        // With a second call ready, the transfer button becomes the
                        // attended-transfer completion, and onTransferClicked acts on the same
                        // flag.
                        binding.btnTransfer.setImageResource(R.drawable.sharp_phone_forwarded_white_48)
                        binding.btnTransfer.contentDescription = getString(R.string.str_att_transfer)
                        binding.tvTransferLabel.text = getString(R.string.str_att_transfer)
                    } else {
                        binding.btnTransfer.setImageResource(R.drawable.sharp_add_ic_call_white_48)
                        binding.btnTransfer.contentDescription = getString(R.string.str_transfer)
                        binding.tvTransferLabel.text = getString(R.string.str_transfer)
                    }

                    // 合併/換接 row 只在兩通話或合併中顯示
                    val twoCallsActive = state.isTransferReady || state.isConference
                    binding.rowConference.visibility =
                        if (twoCallsActive) View.VISIBLE else View.GONE
                    binding.btnConference.isSelected = state.isConference
                    // 換接只在 transfer-ready 且未合併時可用
                    binding.btnSwap.isEnabled = state.isTransferReady && !state.isConference
                    binding.btnSwap.alpha = if (binding.btnSwap.isEnabled) 1f else 0.5f
                    // 合併中停用轉接
                    binding.btnTransfer.isEnabled = !state.isConference
                    binding.btnTransfer.alpha = if (state.isConference) 0.5f else 1f
                }
                is InCallViewModel.CallUiState.Finished -> {
                    Log.d(TAG, "State: Finished - reason=${state.reason}")
                    // Released as soon as the call ends so the proximity sensor stops blanking the
                    // screen during the 1.5 s exit delay.
                    releaseProximityWakeLock()
                    binding.tvStatus.text = state.reason
                    // 1.5秒後自動退出
                    handler.postDelayed({
                        if (isAdded && _binding != null) {
                            Log.d(TAG, "Popping back stack after Finished state")
                            findNavController().popBackStack()
                        }
                    }, 1500)
                }
            }
            // The hang-up label shows and hides with its button.
            binding.root.findViewById<View>(R.id.tvHangupLabel).visibility = binding.btnHangup.visibility
        }
    }

    /**
     * Maps line status and row index to one of eight drawables. The when is used as a value over
     * the LineStatus enum, so a new status fails to compile until a branch is added.
     */
    private fun bindLineRow(
        icon: ImageView, caller: TextView, duration: TextView,
        info: InCallViewModel.LineInfo, lineIndex: Int
    ) {
        caller.text = info.caller
        duration.text = info.duration
        val drawableRes = when (info.status) {
            InCallViewModel.LineStatus.CONNECTED -> if (lineIndex == 0) R.drawable.channel_connected_1 else R.drawable.channel_connected_2
            InCallViewModel.LineStatus.HOLD -> if (lineIndex == 0) R.drawable.channel_hold_1 else R.drawable.channel_hold_2
            InCallViewModel.LineStatus.TRYING -> if (lineIndex == 0) R.drawable.channel_trying_1 else R.drawable.channel_trying_2
            InCallViewModel.LineStatus.IDLE -> if (lineIndex == 0) R.drawable.channel_idle_1 else R.drawable.channel_idle_2
        }
        icon.setImageResource(drawableRes)
    }

    private fun showAudioDeviceDialog() {
        // Android 12+ 需先取得 BLUETOOTH_CONNECT / BLUETOOTH_SCAN 權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
            val missing = permissions.filter { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }
            if (missing.isNotEmpty()) {
                Log.w(TAG, "showAudioDeviceDialog: missing BT permissions: $missing, requesting...")
                bluetoothPermissionLauncher.launch(missing.toTypedArray())
                return
            }
        }
        // Names are mapped in the same order as availableDevices, so a dialog index maps straight
        // back to a device.
        val availableDevices = buildAvailableDeviceList()
        val currentDevice = viewModel.getCurrentAudioDevice()
        Log.d(TAG, "showAudioDeviceDialog: available=$availableDevices, current=$currentDevice")
        val deviceNames = availableDevices.map { device ->
            getAudioDeviceName(device)
        }.toTypedArray()
        // indexOf gives -1 when the current route is not in the list, for example a Bluetooth
        // route after the headset disconnected. coerceAtLeast(0) then preselects the earpiece.
        val selectedIndex = availableDevices.indexOf(currentDevice).coerceAtLeast(0)

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.audio_device_title))
            .setSingleChoiceItems(deviceNames, selectedIndex) { dialog, which ->
                val selected = availableDevices[which]
                // The choice goes to the view model. The button icon changes only when a later
                // Connected state carries the new currentAudioDevice.
                viewModel.setAudioDevice(selected)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.alert_cancel), null)
            .show()
    }

    /**
     * Earpiece and speaker are always offered. Bluetooth and wired headset are appended only when
     * AudioManager reports a matching output, giving the order EARPIECE, SPEAKER_PHONE, BLUETOOTH,
     * WIRED_HEADSET.
     */
    private fun buildAvailableDeviceList(): List<AudioDevice> {
        val devices = mutableListOf(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE)

        // 透過 AudioManager 偵測實際已連線的外部音訊裝置
        val audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        var hasBluetooth = false
        var hasWiredHeadset = false
        for (dev in outputDevices) {
            when (dev.type) {
                // SCO and A2DP outputs both count as Bluetooth, and wired headsets and headphones
                // both count as a wired headset. Several devices of one kind still add a single
                // entry.
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> hasBluetooth = true
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> hasWiredHeadset = true
            }
        }
        if (hasBluetooth) devices.add(AudioDevice.BLUETOOTH)
        if (hasWiredHeadset) devices.add(AudioDevice.WIRED_HEADSET)
        Log.d(TAG, "buildAvailableDeviceList: bluetooth=$hasBluetooth, wiredHeadset=$hasWiredHeadset, devices=$devices")
        return devices
    }

    /**
     * Any AudioDevice value without its own string falls back to the enum constant's name.
     */
    private fun getAudioDeviceName(device: AudioDevice): String {
        return when (device) {
            AudioDevice.EARPIECE -> getString(R.string.audio_device_earpiece)
            AudioDevice.SPEAKER_PHONE -> getString(R.string.audio_device_speaker)
            AudioDevice.BLUETOOTH -> getString(R.string.audio_device_bluetooth)
            AudioDevice.WIRED_HEADSET -> getString(R.string.audio_device_wired_headset)
            else -> device.name
        }
    }

    /**
     * Any route not listed shows the in-call icon. The button is marked selected only for the
     * speaker, and its label uses the same names as the dialog.
     */
    private fun updateAudioDeviceButton(device: AudioDevice) {
        val iconRes = when (device) {
            AudioDevice.SPEAKER_PHONE -> R.drawable.sharp_volume_up_white_48
            AudioDevice.BLUETOOTH -> R.drawable.ic_bluetooth_audio_white_48
            AudioDevice.WIRED_HEADSET -> R.drawable.ic_headset_white_48
            else -> R.drawable.sharp_phone_in_talk_white_48
        }
        binding.btnSpeaker.setImageResource(iconRes)
        binding.btnSpeaker.isSelected = device == AudioDevice.SPEAKER_PHONE
        // 更新底部標籤文字
        binding.tvSpeakerLabel.text = getAudioDeviceName(device)
    }

    /**
     * When a second call is already set up, a tap completes the attended transfer at once. In
     * every other state, including non-Connected ones, the options flow opens.
     */
    private fun onTransferClicked() {
        val currentState = viewModel.uiState.value
        if (currentState is InCallViewModel.CallUiState.Connected && currentState.isTransferReady) {
            // 已備妥轉接 → 直接執行轉接，不顯示選單
            viewModel.executeAttendedTransfer()
        } else {
            showTransferOptionsDialog()
        }
    }

    private fun showTransferOptionsDialog() {
        // 外撥才顯示轉接類型選單
        if (viewModel.isEgressCall()) {
            val options = arrayOf(
                getString(R.string.str_blind_transfer),
                getString(R.string.str_attended_transfer)
            )
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.str_transfer_type_title))
                .setItems(options) { _, which ->
                    when (which) {
                        0 -> showBlindTransferDialog()
                        1 -> showAttendedTransferInput()
                    }
                }
                .setNegativeButton(getString(R.string.alert_cancel), null)
                .show()
        } else {
            // 其他情況直接走 attended transfer
            showAttendedTransferInput()
        }
    }

    /**
     * The dialog is shown first and its list is filled afterwards. Locally loaded extensions are
     * used when present; otherwise the view model is asked to load them and the list fills when
     * transferExtensions emits.
     */
    private fun showBlindTransferDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_transfer_with_list, null)
        val etTransferTo = dialogView.findViewById<EditText>(R.id.etTransferTo)
        val lvExtensions = dialogView.findViewById<ListView>(R.id.lvExtensions)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.str_transfer_title))
            .setView(dialogView)
            .setPositiveButton(getString(R.string.alert_ok)) { _, _ ->
                val target = etTransferTo.text.toString()
                // A blank or whitespace-only target is ignored, and the dialog still closes.
                if (target.isNotBlank()) viewModel.blindTransfer(target)
            }
            .setNegativeButton(getString(R.string.alert_cancel), null)
            .show()

        val extensions = DisplayNameResolver.loadAllExtensions(requireContext())
        if (extensions.isNotEmpty()) {
            populateExtensionList(lvExtensions, etTransferTo, extensions)
        } else {
            viewModel.loadExtensionsForTransfer()
            // Only the newest dialog fills its list, so an earlier dialog's observer goes first.
            viewModel.transferExtensions.removeObservers(viewLifecycleOwner)
            viewModel.transferExtensions.observe(viewLifecycleOwner) { extList ->
                if (extList.isNotEmpty() && dialog.isShowing) {
                    populateExtensionList(lvExtensions, etTransferTo, extList)
                }
            }
        }
    }

    private fun showAttendedTransferInput() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_transfer_with_list, null)
        val etTransferTo = dialogView.findViewById<EditText>(R.id.etTransferTo)
        val lvExtensions = dialogView.findViewById<ListView>(R.id.lvExtensions)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.str_add_call))
            .setView(dialogView)
            .setPositiveButton(getString(R.string.str_dial_btn)) { _, _ ->
                val target = etTransferTo.text.toString()
                if (target.isNotBlank()) {
                    // Setting up the attended transfer comes before placing the second call, so
                    // the view model can tell this call apart from a normal one.
                    viewModel.initiateAttendedTransfer()
                    viewModel.makeTransferCall(target)
                }
            }
            .setNegativeButton(getString(R.string.alert_cancel), null)
            .show()

        val extensions = DisplayNameResolver.loadAllExtensions(requireContext())
        if (extensions.isNotEmpty()) {
            populateExtensionList(lvExtensions, etTransferTo, extensions)
        } else {
            viewModel.loadExtensionsForTransfer()
            // Only the newest dialog fills its list, so an earlier dialog's observer goes first.
            viewModel.transferExtensions.removeObservers(viewLifecycleOwner)
            viewModel.transferExtensions.observe(viewLifecycleOwner) { extList ->
                if (extList.isNotEmpty() && dialog.isShowing) {
                    populateExtensionList(lvExtensions, etTransferTo, extList)
                }
            }
        }
    }

    /**
     * Each pair is (number, name). For example ("201", "Front desk") shows as "201 - Front desk"
     * and ("202", "") shows as "202". A tap copies only the number into the field, looked up by
     * position, since displayList keeps the order of extensions.
     */
    fun populateExtensionList(
        lvExtensions: ListView,
        etTransferTo: EditText,
        extensions: List<Pair<String, String>>
    ) {
        val displayList = extensions.map { (ext, name) ->
            if (name.isNotEmpty()) "$ext - $name" else ext
        }
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            displayList
        )
        lvExtensions.adapter = adapter
        lvExtensions.setOnItemClickListener { _, _, position, _ ->
            val (number, _) = extensions[position]
            etTransferTo.setText(number)
        }
    }

    /**
     * The dialog stays open across key presses. Each of the 12 keys plays a local tone through
     * SoundManager and sends the same character as DTMF through the view model.
     */
    private fun showDtmfKeypad() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_dtmf_keypad, null)
        AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setNegativeButton(getString(R.string.alert_cancel), null)
            .show()

        val dtmfButtons = mapOf(
            R.id.dtmf_0 to '0', R.id.dtmf_1 to '1', R.id.dtmf_2 to '2',
            R.id.dtmf_3 to '3', R.id.dtmf_4 to '4', R.id.dtmf_5 to '5',
            R.id.dtmf_6 to '6', R.id.dtmf_7 to '7', R.id.dtmf_8 to '8',
            R.id.dtmf_9 to '9', R.id.dtmf_star to '*', R.id.dtmf_hash to '#'
        )
        dtmfButtons.forEach { (id, key) ->
            dialogView.findViewById<Button>(id).setOnClickListener {
                // 撥號盤按鈕音 + 發送 DTMF
                SoundManager.startDtmfTone(key)
                viewModel.sendDtmf(key)
            }
        }
    }

    /**
     * A proximity screen-off lock blanks the screen while something covers the sensor. It is
     * acquired without a timeout, so it stays held until releaseProximityWakeLock runs.
     */
    private fun acquireProximityWakeLock() {
        if (proximityWakeLock?.isHeld == true) return
        val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "IPX:ProximityLock")
        proximityWakeLock?.acquire()
        Log.d(TAG, "Proximity WakeLock acquired")
    }

    /**
     * Released only when held, but the field is cleared either way, so the next acquire creates a
     * fresh lock.
     */
    private fun releaseProximityWakeLock() {
        proximityWakeLock?.let {
            if (it.isHeld) {
                it.release()
                Log.d(TAG, "Proximity WakeLock released")
            }
        }
        proximityWakeLock = null
    }

    /**
     * Forwards raw extras to the view model. A missing SessionID becomes INVALID_SESSION_ID, a
     * missing Code becomes 0, and the string extras may be null.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                PortSipService.ACTION_CALL_STATUS -> {
                    val sessionId = intent.getLongExtra("SessionID", Session.INVALID_SESSION_ID)
                    val description = intent.getStringExtra("Description")
                    val reason = intent.getStringExtra("CallReason")
                    val code = intent.getIntExtra("Code", 0)
                    Log.d(TAG, "Broadcast received: sessionId=$sessionId, status=$description, reason=$reason, code=$code")
                    viewModel.updateCallStatus(sessionId, description, reason, code)
                }
                PortSipService.ACTION_AUDIO_DEVICE_CHANGE -> {
                    Log.d(TAG, "Audio device changed broadcast received")
                    viewModel.onAudioDeviceChanged()
                }
            }
        }
    }

    /**
     * Registered as not exported, so only broadcasts from this app arrive. Android 13 and later
     * takes the flag directly, and ContextCompat handles older versions. No broadcasts are
     * received while paused, and checkSessionAlive runs on every resume after registration.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(PortSipService.ACTION_CALL_STATUS)
        filter.addAction(PortSipService.ACTION_AUDIO_DEVICE_CHANGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(
                receiver, filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(
                requireContext(), receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        viewModel.checkSessionAlive()
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(receiver)
        // 若 Finished state 已觸發但 1.5s handler 還沒執行，立即清理並退出
        if (viewModel.uiState.value is InCallViewModel.CallUiState.Finished && isAdded && _binding != null) {
            handler.removeCallbacksAndMessages(null)
            findNavController().popBackStack()
        }
    }

    /**
     * Releases the wake lock, cancels pending posts, then drops the binding. Nothing queued after
     * this can reach the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseProximityWakeLock()
        handler.removeCallbacksAndMessages(null)
        _binding = null
    }
}
