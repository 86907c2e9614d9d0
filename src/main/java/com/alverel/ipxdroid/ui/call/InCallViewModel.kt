package com.alverel.ipxdroid.ui.call

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.utils.CallManager
import com.alverel.ipxdroid.utils.CallStateFlag
import com.alverel.ipxdroid.utils.DisplayNameResolver
import com.alverel.ipxdroid.utils.SecurityHelper
import com.alverel.ipxdroid.utils.Session
import com.alverel.ipxdroid.utils.SoundManager
import com.portsip.PortSipEnumDefine
import com.portsip.PortSipSdk
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * InCallViewModel — manages call lifecycle, UI state, and PortSIP interactions.
 *
 * Performs the following work:
 * 1. Owns [uiState] LiveData that drives the in-call UI.
 * 2. Forwards user actions (hangup, mute, hold, etc.) to PortSipSdk.
 * 3. Receives call-state events via [updateCallStatus].
 * 4. Handles blind/attended transfer and two-line conference.
 * 5. Manages audio routing (bluetooth auto-select, speaker/earpiece toggle).
 */
@HiltViewModel
class InCallViewModel @Inject constructor(
    application: Application,
    internal val mEngine: PortSipSdk,
    private val callManager: CallManager,
    private val remoteRepository: RemoteRepository,
    private val preferencesManager: PreferencesManager
) : AndroidViewModel(application) {

    private fun getString(resId: Int): String =
        getApplication<Application>().getString(resId)

    private fun getString(resId: Int, vararg args: Any): String =
        getApplication<Application>().getString(resId, *args)

    /** Whether a conference is currently active, as tracked by [CallManager]. */
    private fun isConference(): Boolean = callManager.isConferenceActive

    sealed class CallUiState {
        object Idle : CallUiState()
        data class Incoming(val name: String, val number: String) : CallUiState()
        data class Outgoing(val name: String, val number: String, val status: String = "") : CallUiState()
        // lines is non-null only in two-line mode, with one entry per line. duration is the
        // formatted elapsed time.
        data class Connected(
            val duration: String,
            val isMuted: Boolean,
            val currentAudioDevice: PortSipEnumDefine.AudioDevice = PortSipEnumDefine.AudioDevice.EARPIECE,
            val isHold: Boolean,
            val isTransferReady: Boolean = false,
            val isRemoteHold: Boolean = false,
            val isConference: Boolean = false,
            val lines: List<LineInfo>? = null
        ) : CallUiState()
        data class Finished(val reason: String) : CallUiState()
    }

    data class LineInfo(
        val caller: String,
        val duration: String,
        val status: LineStatus
    )

    enum class LineStatus { CONNECTED, HOLD, TRYING, IDLE }

    private val _uiState = MutableLiveData<CallUiState>(CallUiState.Idle)
    val uiState: LiveData<CallUiState> = _uiState

    /**
     * -1 means no session. The SDK returns positive ids for placed calls.
     */
    private var _sessionId: Long = Session.INVALID_SESSION_ID
    private var isMuted = false

    // Ensures Bluetooth auto-routing is attempted only once.
    private var didAutoRouteAudio = false

    // Local hold state
    private var isHold = false
    private var startTime: Long = 0L
    private var timerJob: Job? = null

    // Attended Transfer state
    private var isTransferMode = false
    private var originalSessionId: Long = Session.INVALID_SESSION_ID

    // Transfer extension list for InAppDialer
    private val _transferExtensions = MutableLiveData<List<Pair<String, String>>>()
    val transferExtensions: LiveData<List<Pair<String, String>>> = _transferExtensions

    /** Whether an attended transfer is in progress. */
    fun isInTransferMode(): Boolean = isTransferMode

    /** Whether current session is an outbound (Egress) call. */
    fun isEgressCall(): Boolean {
        val session = callManager.findSessionBySessionId(_sessionId)
        return session?.direction == "Egress"
    }

    /** Load available extension list for transfer dialer. */
    fun loadExtensionsForTransfer() {
        viewModelScope.launch(Dispatchers.IO) {
            val cached = DisplayNameResolver.loadAllExtensions(getApplication())
            // A non-empty cached list is used without any network request.
            if (cached.isNotEmpty()) {
                _transferExtensions.postValue(cached)
                return@launch
            }
            try {
                val regData = preferencesManager.getRegisterData()
                // Without an account id no request is made, and observers still receive an empty
                // list.
                if (regData.accountId.isEmpty()) {
                    Log.w(TAG, "loadExtensionsForTransfer: accountId is empty")
                    _transferExtensions.postValue(emptyList())
                    return@launch
                }
                val security = SecurityHelper()
                val imsi = security.createRandomDigit(15)
                val imsiCode = security.getCheckSumCode(imsi)
                val imei = security.createRandomDigit(15)
                val imeiCode = security.getCheckSumCode(imei)
                // The payload joins two fresh random 15-digit values and their checksum codes
                // between a fixed prefix and suffix.
                val deviceCode = "BCMF${imsi}${imei}${imsiCode}${imeiCode}01"
                val postData = mapOf("s" to deviceCode, "a" to regData.accountId)
                val result = remoteRepository.postData(
                    "https://sip-directory.example/ipx/exten?", postData
                )
                // A result starting with "Error:" counts as failure. Anything else overwrites
                // SipExten.txt in filesDir before the list is reloaded through
                // DisplayNameResolver.
                if (!result.startsWith("Error:")) {
                    File(getApplication<Application>().filesDir, "SipExten.txt")
                        .writeText(result)
                    val extensions = DisplayNameResolver.loadAllExtensions(getApplication())
                    _transferExtensions.postValue(extensions)
                } else {
                    Log.e(TAG, "loadExtensionsForTransfer: API error: $result")
                    _transferExtensions.postValue(emptyList())
                }
            } catch (e: Exception) {
                // Every failure path posts an empty list, so the dialer always receives a value.
                Log.e(TAG, "loadExtensionsForTransfer: ${e.message}")
                _transferExtensions.postValue(emptyList())
            }
        }
    }

    // ================================================================== //
    //  Session lifecycle                                                    //
    // ================================================================== //

    /**
     * Set up the call UI state for the given session and call type.
     * Outgoing calls ("DialEgress") are placed here; incoming calls
     * ("Ingress") are looked up in [CallManager].
     */
    fun initSession(sessionId: Long, callType: String?, number: String?, name: String?) {
        Log.d(
            TAG,
            "initSession: sessionId=$sessionId, callType=$callType, number=$number, name=$name"
        )
        _sessionId = sessionId
        _callName.value = name ?: ""
        val cleanNumber = number?.let { sanitizeNumber(it) } ?: ""
        _callNumber.value = cleanNumber

        // Any call type other than these two only reads the current state from CallManager.
        when {
            // Outbound: switch to Outgoing state and place the call.
            // updateCallStatus() manages TRYING → CONNECTED transitions later.
            callType == "DialEgress" -> {
                Log.d(TAG, "initSession: Setting state to Outgoing")
                _uiState.value =
                    CallUiState.Outgoing(name ?: "", cleanNumber)
                makeCall(cleanNumber)
            }

            // Inbound: find the session and populate the UI.
            callType == "Ingress" -> {
                Log.d(TAG, "initSession: Handling incoming call")
                checkIncomingSession()
            }

            else ->
                // Other call types: just refresh UI from the session.
                updateStatusFromSession()
        }
    }

    private fun checkIncomingSession() {
        val session = callManager.findSessionBySessionId(_sessionId)
        if (session != null && session.state == CallStateFlag.INCOMING) {
            val name = session.displayName ?: "Unknown"
            val number = session.remote ?: "Unknown"
            _uiState.value = CallUiState.Incoming(name, number)
        } else {
            // Session is no longer ringing — refresh the state from the session.
            updateStatusFromSession()
        }
    }

    // ================================================================== //
    //  Outbound call placement (makeCall)                                  //
    // ================================================================== //

    /** Keeps only digits, '*', '#' and '+' in a dial string. */
    private fun sanitizeNumber(number: String): String {
        // Example: "+1 (20) 30-40" becomes "+1203040".
        return number.filter { (it in '0'..'9') || it == '*' || it == '#' || it == '+' }
    }

    private fun makeCall(number: String) {
        // initSession passes an already sanitized number, so an empty string here means no
        // dialable characters were given.
        if (number.isEmpty()) {
            Log.e(TAG, "makeCall: number is null or empty")
            return
        }
        // Strip formatting characters (spaces, dashes, parens) that some dialers add.
        val cleanTarget = sanitizeNumber(number)

        Log.d(
            TAG,
            "makeCall: Attempting to call $cleanTarget (raw: $number)"
        )
        Log.d(TAG, "makeCall: isRegistered=${callManager.isRegistered}")

        // Abort if nothing is left after sanitization
        if (cleanTarget.isEmpty()) {
            Log.e(TAG, "makeCall: number is empty after sanitization")
            return
        }

        callManager.currentLine = 0
        val session = callManager.getCurrentSession()
        session?.reset()

        Log.d(TAG, "makeCall: Calling mEngine.call($cleanTarget, true, false)")
        val returnedSessionId = mEngine.call(cleanTarget, true, false)
        Log.d(TAG, "makeCall: mEngine.call returned sessionId=$returnedSessionId")

        // A positive id means the SDK accepted the call. The slot is filled here, and the screen
        // stays Outgoing until updateCallStatus reports progress.
        if (returnedSessionId > 0) {
            _sessionId = returnedSessionId
            session?.sessionId = _sessionId
            session?.remote = cleanTarget
            session?.state = CallStateFlag.TRYING
            session?.direction = "Egress"

            // Send video = false
            mEngine.sendVideo(returnedSessionId, false)
            Log.d(TAG, "makeCall: sendVideo(sessionId, false) called")

            // Record the call in CallManager
            callManager.storeCallInfo(returnedSessionId, cleanTarget, "Egress", null)

            Log.d(
                TAG,
                "makeCall: Call initiated successfully, sessionId=$returnedSessionId"
            )
        } else {
            Log.e(TAG, "makeCall: Call failed, sessionId=$returnedSessionId")
            _uiState.value = CallUiState.Finished("Call Failed")
        }
    }

    /** Blind transfer — forward the active call to targetNumber. */
    fun blindTransfer(targetNumber: String) {
        // Without a session, or with a blank target, nothing happens and no state is posted.
        if (_sessionId > 0 && targetNumber.isNotBlank()) {
            Log.d(TAG, "blindTransfer: sessionId=$_sessionId, target=$targetNumber")
            val result = mEngine.refer(_sessionId, targetNumber)
            // Zero means the refer was sent. The outcome arrives later as onReferAccepted or
            // onReferRejected.
            if (result == 0) {
                Log.d(TAG, "blindTransfer: refer() succeeded, waiting for callback")
            } else {
                Log.e(TAG, "blindTransfer: refer() failed with result=$result")
                _uiState.postValue(CallUiState.Finished("Transfer Failed"))
            }
        }
    }

    /**
     * Step 1 of attended (consultative) transfer: hold the current call,
     * then let the user dial the transfer target on line 1.
     */
    fun initiateAttendedTransfer() {
        // Only a CONNECTED call can be parked. originalSessionId is what cancelTransfer,
        // executeAttendedTransfer and updateCallStatus later use to recognise the held call.
        val currentSession = callManager.findSessionBySessionId(_sessionId) ?: return
        if (currentSession.state != CallStateFlag.CONNECTED) return

        Log.d(TAG, "initiateAttendedTransfer: holding sessionId=$_sessionId")
        mEngine.hold(_sessionId)
        currentSession.hold = true
        isTransferMode = true
        originalSessionId = _sessionId
        callManager.currentLine = 1
    }

    /**
     * Step 2: make a second call to the transfer target on line 1.
     */
    fun makeTransferCall(number: String) {
        // With no slot at index 1 the request is dropped and transfer mode stays on.
        val session = callManager.findSessionByIndex(1) ?: return
        session.reset()

        val cleanTarget = sanitizeNumber(number)

        Log.d(TAG, "makeTransferCall: calling $cleanTarget on line 1")
        val returnedSessionId = mEngine.call(cleanTarget, true, false)
        // On success _sessionId switches to the new call. From here on, events for the held call
        // are matched through originalSessionId.
        if (returnedSessionId > 0) {
            _sessionId = returnedSessionId
            session.sessionId = returnedSessionId
            session.remote = cleanTarget
            session.state = CallStateFlag.TRYING
            session.direction = "Egress"
            mEngine.sendVideo(returnedSessionId, false)
            callManager.storeCallInfo(returnedSessionId, cleanTarget, "Egress", null)
            _uiState.postValue(
                CallUiState.Outgoing(
                    "",
                    cleanTarget,
                    getString(R.string.call_status_calling)
                )
            )
        } else {
            Log.e(TAG, "makeTransferCall: call failed")
            // A failed dial leaves transfer mode and resumes the held call.
            cancelTransfer()
        }
    }

    /**
     * Step 3 of attended transfer: execute the transfer.
     * Finds the actual hold/connected sessions by iterating CallManager
     * instead of assuming fixed line indices 0 and 1.
     */
    fun executeAttendedTransfer() {
        // Requires initiateAttendedTransfer to have run first.
        if (!isTransferMode || originalSessionId <= 0) return

        // Destroy conference first if active
        if (isConference()) {
            callManager.destroyConference(mEngine)
        }

        // Find hold and connected sessions
        var holdIndex = -1
        var connectedIndex = -1
        // Scans both lines. A held line counts as the refer source whatever its state, and a held
        // line is never taken as the connected one. If both lines are held, or neither is
        // connected, the transfer stops below with no state changed.
        for (i in 0 until CallManager.MAX_LINES) {
            val s = callManager.findSessionByIndex(i) ?: continue
            if (s.sessionId <= Session.INVALID_SESSION_ID) continue
            if (s.hold) {
                holdIndex = i
            } else if (s.state == CallStateFlag.CONNECTED) {
                connectedIndex = i
            }
        }

        if (holdIndex < 0 || connectedIndex < 0) {
            Log.e(TAG, "executeAttendedTransfer: referLine=$holdIndex, activeLine=$connectedIndex - invalid")
            return
        }

        val holdSession = callManager.findSessionByIndex(holdIndex)!!
        val connectedSession = callManager.findSessionByIndex(connectedIndex)!!

        // The target passed to attendedRefer is the held party's remote address. A held session
        // with no remote makes this return without any change.
        val referTo = holdSession.remote ?: return
        Log.d(TAG, "executeAttendedTransfer: activeId=${connectedSession.sessionId}, referId=${holdSession.sessionId}, referTo=$referTo")

        val result = mEngine.attendedRefer(connectedSession.sessionId, holdSession.sessionId, referTo)
        if (result == 0) {
            Log.d(TAG, "executeAttendedTransfer: attendedRefer succeeded, waiting for callback")
            // On success the UI stays as it is until onACTVTransferSuccess or
            // onACTVTransferFailure reaches updateCallStatus.
            isTransferMode = false
        } else {
            Log.e(TAG, "executeAttendedTransfer: attendedRefer failed with result=$result")
            // Neither call can be handed on, so both are ended and recorded before their slots go.
            for (session in listOf(connectedSession, holdSession)) {
                hangUpAndSaveRecord(session.sessionId, session.remote, session.direction, session.state, session.startTime)
            }
            connectedSession.reset()
            holdSession.reset()
            callManager.currentLine = 0
            isTransferMode = false
            _uiState.postValue(CallUiState.Finished("Transfer Failed"))
        }
    }

    /**
     * Cancel the transfer, return to the original held call,
     * and hang up whatever session is on line 1 (the second call being transferred to).
     */
    fun cancelTransfer() {
        // Returns early when no transfer is active, so a second call is a no-op, e.g. after
        // hangupCall and then the FAILED or CLOSED path.
        if (!isTransferMode) return
        Log.d(TAG, "cancelTransfer: cancelling transfer mode")

        // Hang up whatever session is on line 1
        val secondSession = callManager.findSessionByIndex(1)
        if (secondSession != null && secondSession.sessionId > Session.INVALID_SESSION_ID) {
            mEngine.hangUp(secondSession.sessionId)
            secondSession.reset()
        }

        // Unhold the original call
        _sessionId = originalSessionId
        mEngine.unHold(_sessionId)
        callManager.findSessionByIndex(0)?.hold = false
        callManager.currentLine = 0
        isTransferMode = false
        originalSessionId = Session.INVALID_SESSION_ID
        updateConnectedState()
    }

    // ================================================================== //
    //  Call actions — forwarded to PortSipSdk                              //
    // ================================================================== //

    fun answerCall() {
        // Answer on a background thread.
        viewModelScope.launch(Dispatchers.IO) {
            val session = callManager.findSessionBySessionId(_sessionId)
            // Answers only a session that is still ringing. If it was already closed or answered,
            // nothing happens.
            if (session != null && session.state == CallStateFlag.INCOMING) {
                mEngine.answerCall(_sessionId, false)
            }
        }
    }

    fun rejectCall() {
        Log.d(TAG, "rejectCall: sessionId=$_sessionId")
        // An invalid id still finishes the screen.
        if (_sessionId <= 0) {
            Log.e(TAG, "rejectCall: Invalid sessionId, cannot reject")
            _uiState.postValue(CallUiState.Finished("Rejected"))
            return
        }

        // Delegate the reject to PortSipService.
        val app = getApplication<Application>()
        val intent = Intent(app, PortSipService::class.java)
        intent.action = PortSipService.ACTION_REJECT_CALL
        intent.putExtra("SessionID", _sessionId)
        Log.d(
            TAG,
            "rejectCall: Sending ACTION_REJECT_CALL to PortSipService for sessionId=$_sessionId"
        )
        // The service performs the SDK reject. The screen finishes at once without waiting for the
        // result.
        app.startService(intent)
        _uiState.postValue(CallUiState.Finished("Rejected"))
    }

    fun hangupCall() {
        Log.d(
            TAG,
            "hangupCall: sessionId=$_sessionId, isTransferMode=$isTransferMode, isConference=${isConference()}"
        )
        // The ringback tone is stopped first, so it ends even when the hangup returns early.
        SoundManager.stopRingBackTone()

        // Destroy conference if active
        if (isConference()) {
            // The conference is destroyed even when a transfer is cancelled next or the id is
            // invalid.
            callManager.destroyConference(mEngine)
        }

        // If in transfer mode, cancel transfer first
        if (isTransferMode) {
            cancelTransfer()
            return
        }
        // Without a valid id the screen still finishes, so it is never left open.
        if (_sessionId <= 0) {
            Log.e(TAG, "hangupCall: Invalid sessionId, cannot hangup")
            _uiState.postValue(CallUiState.Finished(getString(R.string.call_status_ended)))
            return
        }
        val session = callManager.findSessionBySessionId(_sessionId)
        Log.d(
            TAG,
            "hangupCall: session found=${session != null}, state=${session?.state}, remote=${session?.remote}, direction=${session?.direction}"
        )
        val remote = session?.remote
        val direction = session?.direction ?: ""
        val finalState = session?.state
        val callStartTime = session?.startTime ?: 0L

        // The id is copied because the hangUp below runs later on an IO thread, after _sessionId
        // may already belong to another call. Remote, direction, state and startTime are read
        // first because the slot is reset before that log line runs.
        val sessionIdToHangup = _sessionId

        // 1. Reset session immediately so the slot can accept new calls
        session?.reset()
        callManager.removeCallInfo(sessionIdToHangup)
        Log.d(TAG, "hangupCall: Session reset immediately for reuse")

        // 2. Hang up and ask PortSipService to save the call record, in background
        viewModelScope.launch(Dispatchers.IO) {
            hangUpAndSaveRecord(sessionIdToHangup, remote, direction, finalState, callStartTime)
            Log.d(
                TAG,
                "hangupCall: hangUp sent for sessionId=$sessionIdToHangup, remote=$remote, direction=$direction, state=$finalState, startTime=$callStartTime"
            )
        }

        // 3. Update UI and stop timer; do NOT set _sessionId = Session.INVALID_SESSION_ID so that
        //    subsequent CLOSED broadcasts still resolve.
        _uiState.postValue(CallUiState.Finished(getString(R.string.call_status_ended)))
        stopTimer()
    }

    fun toggleMute() {
        isMuted = !isMuted

        // Muting uses the system microphone via AudioManager during a conference and the SDK
        // session otherwise. toggleConference moves an active mute between the two.
        if (isConference()) {
            // In conference: use AudioManager for microphone mute
            val am = getApplication<Application>()
                .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            am?.isMicrophoneMute = isMuted
        } else {
            // All three trailing mute flags follow isMuted.
            mEngine.muteSession(_sessionId, false, isMuted, isMuted, isMuted)
        }
        updateConnectedState()
    }

    /**
     * Route audio to Bluetooth if a Bluetooth output device is present.
     * Called from [updateStatusFromSession] on CONNECTED; the flag makes it
     * run only once, so a later user choice via [setAudioDevice] is kept.
     */
    private fun autoRouteToBluetoothIfAvailable() {
        if (didAutoRouteAudio) return
        // The flag is set before any check, so auto-routing is tried at most once per ViewModel,
        // even when no AudioManager or Bluetooth device is found.
        didAutoRouteAudio = true

        val am = getApplication<Application>()
            .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return

        // Both SCO and A2DP outputs count as present here, but routeToBluetooth only picks an SCO
        // device for setCommunicationDevice.
        val hasBt = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        }
        if (hasBt) {
            Log.d(TAG, "autoRouteToBluetoothIfAvailable: bluetooth detected, routing")
            setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH)
        }
    }

    /**
     * Switch audio output device.
     *
     * Bluetooth on Android 12+:
     *   1. Prefer [AudioManager.setCommunicationDevice] to the real BT device.
     *   2. If no BT device is in [AudioManager.getAvailableCommunicationDevices]
     *      fall back to the legacy SCO path.
     *   3. The SCO receiver is registered BEFORE [AudioManager.startBluetoothSco] so we
     *      never miss the SCO_AUDIO_STATE_CONNECTED event.
     *
     * The audio mode is set to MODE_IN_COMMUNICATION here; [restoreAudioMode]
     * restores MODE_NORMAL on call end.
     */
    fun setAudioDevice(device: PortSipEnumDefine.AudioDevice) {
        Log.d(
            TAG,
            "setAudioDevice: requesting $device, SDK available=${mEngine.audioDevices}"
        )

        // Re-initialize the SDK audio manager if it reports no devices
        val audioDevices = mEngine.audioDevices
        // A null or empty device list from the SDK is refreshed by disabling and re-enabling its
        // audio manager before routing.
        if (audioDevices == null || audioDevices.isEmpty()) {
            Log.w(
                TAG,
                "setAudioDevice: SDK has no devices, re-initializing audio manager"
            )
            mEngine.enableAudioManager(false)
            mEngine.enableAudioManager(true)
            Log.d(
                TAG,
                "setAudioDevice: after re-init, SDK available=${mEngine.audioDevices}"
            )
        }

        val am = getApplication<Application>()
            .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Communication mode is set before any route change, whichever device is chosen.
        am?.mode = AudioManager.MODE_IN_COMMUNICATION

        when (device) {
            PortSipEnumDefine.AudioDevice.BLUETOOTH -> {
                Log.d(TAG, "setAudioDevice: applying AudioManager BLUETOOTH routing")
                am?.let { routeToBluetooth(it) }
                // The device is recorded as current at once, even while the legacy SCO path is
                // still waiting for its link. ScoStateReceiver switches it to speaker if the link
                // drops.
                callManager.currentAudioDevice = device
            }

            PortSipEnumDefine.AudioDevice.SPEAKER_PHONE -> {
                Log.d(TAG, "setAudioDevice: applying AudioManager SPEAKER routing")
                // Any pending SCO receiver is removed first, so a late SCO event cannot override
                // the new choice.
                stopBluetoothScoIfNeeded(am)
                @Suppress("DEPRECATION")
                am?.isSpeakerphoneOn = true
                mEngine.setAudioDevice(device)
                callManager.currentAudioDevice = device
            }

            PortSipEnumDefine.AudioDevice.EARPIECE -> {
                Log.d(TAG, "setAudioDevice: applying AudioManager EARPIECE routing")
                stopBluetoothScoIfNeeded(am)
                @Suppress("DEPRECATION")
                am?.isSpeakerphoneOn = false
                mEngine.setAudioDevice(device)
                callManager.currentAudioDevice = device
            }

            PortSipEnumDefine.AudioDevice.WIRED_HEADSET -> {
                Log.d(TAG, "setAudioDevice: applying AudioManager WIRED_HEADSET routing")
                stopBluetoothScoIfNeeded(am)
                @Suppress("DEPRECATION")
                am?.isSpeakerphoneOn = false
                mEngine.setAudioDevice(device)
                callManager.currentAudioDevice = device
            }

            else -> {
                // Other devices go only to the SDK. The device stored in CallManager is left
                // unchanged.
                mEngine.setAudioDevice(device)
            }
        }

        // Refresh the UI immediately so the user gets instant feedback.
        updateConnectedState()
    }

    /**
     * Modern + legacy Bluetooth routing. See [setAudioDevice] doc.
     */
    private fun routeToBluetooth(am: AudioManager) {
        // Turn the speakerphone off explicitly so audio doesn't play on
        // both the speaker and the BT headset.
        @Suppress("DEPRECATION")
        am.isSpeakerphoneOn = false

        // Android 12+: prefer setCommunicationDevice to a real BT device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Only TYPE_BLUETOOTH_SCO devices qualify. With none, the legacy path below is used
            // even on Android 12+.
            val btDevice = am.availableCommunicationDevices
                .firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }
            if (btDevice != null) {
                val ok = am.setCommunicationDevice(btDevice)
                Log.d(TAG, "routeToBluetooth: setCommunicationDevice(BT)=$ok")
                // Toggle the SDK's audio manager so it re-enumerates devices,
                // then select Bluetooth in the SDK.
                mEngine.enableAudioManager(false)
                mEngine.enableAudioManager(true)
                mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH)
                return
            }
            Log.w(
                TAG,
                "routeToBluetooth: no BT communication device found, falling back to legacy SCO"
            )
        }

        // Fallback: legacy SCO for older Android versions, or when no
        // BT communication device was found.
        unregisterScoReceiver()
        val app = getApplication<Application>()
        // Any earlier receiver was unregistered just above, so at most one ScoStateReceiver is
        // registered and scoStateReceiver always points to it.
        val receiver = ScoStateReceiver(am, this)
        scoStateReceiver = receiver
        val filter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        // RECEIVER_NOT_EXPORTED exists from Android 13 and keeps this receiver private to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(receiver, filter)
        }
        @Suppress("DEPRECATION")
        am.startBluetoothSco()
        Log.d(
            TAG,
            "routeToBluetooth: startBluetoothSco issued, waiting for SCO_AUDIO_STATE_CONNECTED"
        )
    }

    /**
     * Stop Bluetooth audio routing and release the SCO audio link.
     * Called when the user switches from BT to speaker/earpiece/wired
     * headset, and on call end.
     */
    private fun stopBluetoothScoIfNeeded(am: AudioManager?) {
        // Unregister the SCO state receiver so state transitions don't fire
        // after we've moved away from BT.
        unregisterScoReceiver()
        // The receiver is removed even when no AudioManager is available.
        if (am == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // clearCommunicationDevice, available from Android 12, undoes a setCommunicationDevice
            // made in routeToBluetooth.
            am.clearCommunicationDevice()
        }
        @Suppress("DEPRECATION")
        if (am.isBluetoothScoOn) {
            am.isBluetoothScoOn = false
        }
        am.stopBluetoothSco()
    }

    /**
     * SCO state receiver — waits for the SCO link to come up before
     * routing audio to Bluetooth.
     */
    private inner class ScoStateReceiver(
        private val am: AudioManager,
        private val vm: InCallViewModel
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) return
            // A missing state extra reads as DISCONNECTED, which takes the speaker fallback below.
            val state = intent.getIntExtra(
                AudioManager.EXTRA_SCO_AUDIO_STATE,
                AudioManager.SCO_AUDIO_STATE_DISCONNECTED
            )
            Log.d(
                TAG,
                "ScoStateReceiver: SCO_AUDIO_STATE=${scoStateName(state)}"
            )
            // CONNECTING and any other state are only logged. The receiver stays registered until
            // CONNECTED or DISCONNECTED arrives.
            when (state) {
                AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                    Log.d(TAG, "ScoStateReceiver: SCO connected — setting BT audio")
                    // Verify the BT device is still in the SDK's available list
                    // (user may have disconnected mid-connection)
                    val hasBt = vm.mEngine.audioDevices?.contains(
                        PortSipEnumDefine.AudioDevice.BLUETOOTH
                    ) == true
                    // If the SDK no longer lists Bluetooth, routing is left as it was, but the
                    // receiver is still removed.
                    if (hasBt) {
                        am.mode = AudioManager.MODE_IN_COMMUNICATION
                        @Suppress("DEPRECATION")
                        am.isSpeakerphoneOn = false
                        vm.mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.BLUETOOTH)
                        vm.callManager.currentAudioDevice = PortSipEnumDefine.AudioDevice.BLUETOOTH
                        vm.updateConnectedState()
                    }
                    vm.unregisterScoReceiver()
                }

                AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                    Log.d(TAG, "ScoStateReceiver: SCO disconnected — falling back to SPEAKER")
                    vm.unregisterScoReceiver()
                    // BT headset disconnected. Fall back to speaker so audio
                    // doesn't get stuck in an unroutable state.
                    @Suppress("DEPRECATION")
                    am.isSpeakerphoneOn = true
                    vm.mEngine.setAudioDevice(PortSipEnumDefine.AudioDevice.SPEAKER_PHONE)
                    vm.callManager.currentAudioDevice = PortSipEnumDefine.AudioDevice.SPEAKER_PHONE
                    vm.updateConnectedState()
                }
            }
        }

        private fun scoStateName(state: Int): String = when (state) {
            AudioManager.SCO_AUDIO_STATE_CONNECTED -> "CONNECTED"
            AudioManager.SCO_AUDIO_STATE_CONNECTING -> "CONNECTING"
            AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> "DISCONNECTED"
            else -> "UNKNOWN($state)"
        }
    }

    /** Handle to the currently-registered SCO state receiver (if any). */
    private var scoStateReceiver: BroadcastReceiver? = null

    /** Safely unregister the SCO state receiver. */
    internal fun unregisterScoReceiver() {
        // No-op when nothing is registered. The field is cleared either way, so repeated calls do
        // nothing further.
        val r = scoStateReceiver ?: return
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            getApplication<Application>().unregisterReceiver(r)
        } catch (_: IllegalArgumentException) {
            // Already unregistered.
        }
        scoStateReceiver = null
    }

    /**
     * Apply [AudioManager.MODE_IN_COMMUNICATION] so Android treats the call
     * as a VoIP session.
     *
     * Called from [updateStatusFromSession] when state reaches CONNECTED.
     * Restored via [restoreAudioMode] on call end.
     */
    private fun applyVoIPAudioMode() {
        val am = getApplication<Application>()
            .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return
        if (am.mode != AudioManager.MODE_IN_COMMUNICATION) {
            Log.d(
                TAG,
                "applyVoIPAudioMode: mode -> MODE_IN_COMMUNICATION (was ${am.mode})"
            )
            am.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Restore AudioManager to [AudioManager.MODE_NORMAL] on call end and
     * release any BT/speaker override this ViewModel may have applied.
     */
    private fun restoreAudioMode() {
        val am = getApplication<Application>()
            .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return
        // SCO and the communication device are released before communication mode is left.
        stopBluetoothScoIfNeeded(am)
        if (am.mode != AudioManager.MODE_NORMAL) {
            Log.d(
                TAG,
                "restoreAudioMode: mode -> MODE_NORMAL (was ${am.mode})"
            )
            am.mode = AudioManager.MODE_NORMAL
        }
        // Ensure speaker is off after the call ends.
        @Suppress("DEPRECATION")
        am.isSpeakerphoneOn = false
    }

    /** Returns the selectable audio devices from [CallManager]. */
    fun getAvailableAudioDevices(): List<PortSipEnumDefine.AudioDevice> {
        return callManager.selectableAudioDevice
    }

    /** Get the currently active audio device. */
    fun getCurrentAudioDevice(): PortSipEnumDefine.AudioDevice {
        return callManager.currentAudioDevice
    }

    /**
     * Called when the audio device list changes.
     * Updates the UI to reflect the new state.
     */
    fun onAudioDeviceChanged() {
        updateConnectedState()
    }

    fun toggleHold() {
        // The local flag flips without checking the SDK result. It is also written to the session,
        // where executeAttendedTransfer, swapCalls and buildLineInfo read it.
        isHold = !isHold
        if (isHold) mEngine.hold(_sessionId) else mEngine.unHold(_sessionId)
        // Persist hold state on the session
        callManager.findSessionBySessionId(_sessionId)?.hold = isHold
        updateConnectedState()
    }

    fun sendDtmf(digit: Char) {
        if (_sessionId <= 0) return
        val session = callManager.findSessionBySessionId(_sessionId) ?: return
        if (session.state != CallStateFlag.CONNECTED) return
        // Map digit to SDK DTMF code: 0-9, 10='*', 11='#'
        val code = when {
            // Char subtraction gives the digit value, e.g. '7' - '0' = 7. Any character outside
            // 0-9, '*' and '#' sends nothing.
            digit in '0'..'9' -> digit - '0'
            digit == '*' -> 10
            digit == '#' -> 11
            else -> return
        }
        mEngine.sendDtmf(
            _sessionId,
            0, // DTMF_RFC2833
            code,
            160,
            true
        )
    }

    fun swapCalls() {
        val current = callManager.currentLine
        // Lines are 0 and 1; any current line other than 0 swaps to 0.
        val other = if (current == 0) 1 else 0
        val currentSession = callManager.findSessionByIndex(current) ?: return
        val otherSession = callManager.findSessionByIndex(other) ?: return
        // The other line must hold a session; otherwise nothing changes.
        if (otherSession.sessionId <= Session.INVALID_SESSION_ID) return

        // Hold current, unhold other
        mEngine.hold(currentSession.sessionId)
        currentSession.hold = true
        mEngine.unHold(otherSession.sessionId)
        otherSession.hold = false

        callManager.currentLine = other
        // The tracked session follows the active line, so mute, hold and DTMF now apply to it.
        _sessionId = otherSession.sessionId
        updateConnectedState()
    }

    fun toggleConference() {
        if (isConference()) {
            // Exiting conference: destroy SDK conference, put session 0 on hold
            callManager.destroyConference(mEngine)
            val session0 = callManager.findSessionByIndex(0)
            if (session0 != null && session0.sessionId > Session.INVALID_SESSION_ID && session0.state == CallStateFlag.CONNECTED) {
                mEngine.hold(session0.sessionId)
                session0.hold = true
            }
            // This reverses the conference entry: the system microphone is unmuted and the mute is
            // put back on the tracked session.
            if (isMuted) {
                val am = getApplication<Application>()
                    .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                am?.isMicrophoneMute = false
                mEngine.muteSession(_sessionId, false, true, true, true)
            }
        } else {
            // Entering conference: both lines must hold a session
            val session0 = callManager.findSessionByIndex(0)
            val session1 = callManager.findSessionByIndex(1)
            if (session0 == null || session1 == null || session0.sessionId <= Session.INVALID_SESSION_ID || session1.sessionId <= Session.INVALID_SESSION_ID) return

            // Create SDK conference
            callManager.createConference(mEngine)
            // Entering a conference ends any attended transfer in progress.
            isTransferMode = false
            originalSessionId = Session.INVALID_SESSION_ID
            // While conferenced, an active mute moves from the SDK session to the system
            // microphone, matching the path toggleMute uses. isMuted itself is unchanged.
            if (isMuted) {
                mEngine.muteSession(_sessionId, false, false, false, false)
                val am = getApplication<Application>()
                    .getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                am?.isMicrophoneMute = true
            }
        }
        updateConnectedState()
    }

    // ================================================================== //
    //  Call status updates                                                 //
    // ================================================================== //

    /**
     * Called when a call event arrives. Syncs the ViewModel
     * UI state from the [CallManager] session state.
     *
     * @param status  Event name, or null for fallback.
     * @param reason  Optional human-readable reason from SDK callback.
     * @param code    Optional SIP status code from SDK callback.
     */
    fun updateCallStatus(
        sessionId: Long,
        status: String?,
        reason: String? = null,
        code: Int = 0
    ) {
        // Transfer, remote-hold and audio-focus events are handled before the session match below
        // and return early, so they take effect whatever session id they carry.
        Log.d(
            TAG,
            "updateCallStatus: received sessionId=$sessionId, status=$status, reason=$reason, code=$code, _sessionId=$_sessionId"
        )
        // Handle transfer-specific status strings
        when (status) {
            "onTransferTrying" -> {
                Log.d(TAG, "updateCallStatus: transfer trying")
                return
            }

            "onTransferRinging" -> {
                Log.d(TAG, "updateCallStatus: transfer ringing")
                return
            }

            "onACTVTransferSuccess" -> {
                Log.d(TAG, "updateCallStatus: attended transfer success")
                // Stop timer and show success
                stopTimer()
                isTransferMode = false
                _uiState.postValue(CallUiState.Finished(getString(R.string.call_status_transfer_success)))
                return
            }

            "onACTVTransferFailure" -> {
                Log.d(TAG, "updateCallStatus: attended transfer failure: $reason")
                isTransferMode = false
                _uiState.postValue(CallUiState.Finished(getString(R.string.call_status_transfer_failed, reason ?: "")))
                return
            }

            "onReferAccepted" -> {
                Log.d(TAG, "updateCallStatus: blind transfer accepted")
                stopTimer()
                _uiState.postValue(CallUiState.Finished(getString(R.string.call_status_transfer_success)))
                return
            }

            "onReferRejected" -> {
                Log.d(TAG, "updateCallStatus: blind transfer rejected: $reason")
                // Switch to Connected so user can retry, transfer, or hang up
                updateConnectedState()
                return
            }

            "onRemoteHold" -> {
                Log.d(TAG, "updateCallStatus: remote hold")
                updateConnectedState()
                return
            }

            "onRemoteUnHold" -> {
                Log.d(TAG, "updateCallStatus: remote unhold")
                updateConnectedState()
                return
            }

            "onAudioFocusHold" -> {
                Log.d(TAG, "updateCallStatus: auto-held by audio focus")
                // Only the local flag changes here. This path sends no hold or unhold to the SDK.
                isHold = true
                updateConnectedState()
                return
            }

            "onAudioFocusUnhold" -> {
                Log.d(TAG, "updateCallStatus: auto-unheld after audio focus regained")
                isHold = false
                updateConnectedState()
                return
            }
        }

        // Derive display reason from the event
        val displayReason = when (status) {
            "onInviteConnected" -> getString(R.string.str_connected)
            "onInviteRinging" -> getString(R.string.str_ringing)
            "onInviteAnswered" -> getString(R.string.str_answered)
            "onInviteIncoming" ->
                getString(R.string.str_ringing)

            "onInviteClosed" -> getString(R.string.call_status_ended)
            "onInviteFailure" -> reason ?: (getString(R.string.str_failed_else) + " ($code)")
            else -> status
        }

        // Events are applied in three cases: for the tracked session, for the original session
        // during an attended transfer, or for any session once the tracked one has no slot. In
        // every other case they are dropped, e.g. events for the other line of a two-line call.
        if (sessionId == _sessionId) {
            Log.d(TAG, "updateCallStatus: sessionId matches, updating status")
            // For onInviteFailure the display reason is the SDK reason, or else the failed text
            // plus the code; e.g. code 503 with no reason gives "<failed text> (503)".
            updateStatusFromSession(status, displayReason)
        } else if (isTransferMode && sessionId == originalSessionId) {
            // During attended transfer, events for the original session are
            // expected. If _sessionId has no live slot, adopt originalSessionId.
            if (callManager.findSessionBySessionId(_sessionId) == null) {
                Log.d(
                    TAG,
                    "updateCallStatus: transfer mode, tracked session gone, adopting originalSessionId=$sessionId"
                )
                // The tracked transfer call no longer has a slot, so the held original becomes the
                // tracked session again.
                _sessionId = sessionId
            } else {
                Log.d(TAG, "updateCallStatus: transfer mode - event for original session")
            }
            updateStatusFromSession(status, displayReason)
        } else if (_sessionId == Session.INVALID_SESSION_ID || callManager.findSessionBySessionId(_sessionId) == null) {
            // Our session is gone; adopt the event's sessionId so the UI
            // does not stay stuck on a stale state.
            Log.d(
                TAG,
                "updateCallStatus: our session gone, adopting sessionId=$sessionId"
            )
            _sessionId = sessionId
            updateStatusFromSession(status, displayReason)
        } else {
            Log.d(
                TAG,
                "updateCallStatus: sessionId mismatch, ignoring (broadcast=$sessionId, ours=$_sessionId)"
            )
        }
    }

    private fun updateStatusFromSession(broadcastStatus: String? = null, displayReason: String? = null) {
        Log.d(TAG, "updateStatusFromSession: looking for sessionId=$_sessionId")
        val session = callManager.findSessionBySessionId(_sessionId)
        if (session == null) {
            Log.e(TAG, "updateStatusFromSession: session NOT FOUND for sessionId=$_sessionId")
            // Session is gone: finish the UI if the call ended or a call screen is showing.
            val currentState = _uiState.value
            // With no session, an Idle or Finished screen is left alone unless the event is a
            // failure or a close.
            if (broadcastStatus == "onInviteFailure" ||
                broadcastStatus == "onInviteClosed" ||
                currentState is CallUiState.Connected ||
                currentState is CallUiState.Outgoing ||
                currentState is CallUiState.Incoming
            ) {
                Log.d(
                    TAG,
                    "updateStatusFromSession: Session gone, finishing UI (broadcast=$broadcastStatus, currentState=$currentState)"
                )
                val reason = displayReason ?: getString(R.string.call_status_ended)
                _uiState.postValue(CallUiState.Finished(reason))
                stopTimer()
                restoreAudioMode()
            }
            return
        }

        Log.d(TAG, "updateStatusFromSession: found session, state=${session.state}")
        when (session.state) {
            CallStateFlag.CONNECTED -> {
                Log.d(
                    TAG,
                    "updateStatusFromSession: CONNECTED, current startTime=$startTime, isTransferMode=$isTransferMode"
                )
                // A startTime of 0 means no timer is running yet. stopTimer resets it to 0, so a
                // later CONNECTED starts a new count.
                if (startTime == 0L) {
                    startTime = System.currentTimeMillis()
                    Log.d(
                        TAG,
                        "updateStatusFromSession: Starting timer with startTime=$startTime"
                    )
                    startTimer()
                }
                // Set VoIP audio mode + auto-route to BT if connected (once)
                applyVoIPAudioMode()
                // Auto-routing runs only on the first CONNECTED update. Later updates only reapply
                // communication mode, so a manual device choice is kept.
                autoRouteToBluetoothIfAvailable()
                updateConnectedState()
            }

            CallStateFlag.CLOSED -> {
                Log.d(
                    TAG,
                    "updateStatusFromSession: CLOSED, isTransferMode=$isTransferMode"
                )
                // During transfer, only cancel if the closed session is not the original call.
                if (isTransferMode && session.sessionId != originalSessionId) {
                    Log.d(
                        TAG,
                        "updateStatusFromSession: second call closed during transfer, cancelling"
                    )
                    cancelTransfer()
                    return
                }
                // Reached when no transfer is running, or when the closed session is the original
                // held call. Both cases end the screen.
                val reason = getString(R.string.call_status_ended)
                // Posted like the timer's ticks, so a tick still pending cannot land after it.
                _uiState.postValue(CallUiState.Finished(reason))
                stopTimer()
                restoreAudioMode()
            }

            CallStateFlag.FAILED -> {
                Log.d(
                    TAG,
                    "updateStatusFromSession: FAILED, isTransferMode=$isTransferMode"
                )
                // During an attended transfer, any FAILED session cancels the transfer instead of
                // finishing the screen, so the held original call resumes.
                if (isTransferMode) {
                    // Transfer call failed, return to the original call
                    Log.d(
                        TAG,
                        "updateStatusFromSession: transfer call failed, cancelling transfer"
                    )
                    cancelTransfer()
                    return
                }
                val reason = displayReason ?: getString(R.string.str_failed_else)
                _uiState.postValue(CallUiState.Finished(reason))
                stopTimer()
                restoreAudioMode()
            }

            CallStateFlag.INCOMING -> {
                Log.d(TAG, "updateStatusFromSession: INCOMING")
                _callName.value = session.displayName ?: ""
                _callNumber.value = session.remote ?: ""
                // Both LiveData values were set synchronously just above, so these reads see the
                // new non-null strings.
                _uiState.value = CallUiState.Incoming(_callName.value!!, _callNumber.value!!)
            }

            CallStateFlag.TRYING -> {
                Log.d(
                    TAG,
                    "updateStatusFromSession: TRYING - keeping Outgoing state"
                )
                // Only refresh the status text when the remote side is ringing.
                if (broadcastStatus == "onInviteRinging") {
                    val name = _callName.value ?: ""
                    val number = _callNumber.value ?: ""
                    val reason = displayReason ?: getString(R.string.str_ringing)
                    _uiState.value = CallUiState.Outgoing(name, number, reason)
                }
            }

            else -> {}
        }
    }

    private val _callName = MutableLiveData<String>("Unknown")
    val callName: LiveData<String> = _callName

    private val _callNumber = MutableLiveData<String>("")
    val callNumber: LiveData<String> = _callNumber

    fun checkSessionAlive() {
        if (_sessionId <= Session.INVALID_SESSION_ID) return
        Log.d(TAG, "checkSessionAlive: verifying sessionId=$_sessionId")
        // Re-derive state from what CallManager knows.
        updateStatusFromSession()
    }

    private fun updateConnectedState() {
        // Two-line state: both lines hold a session and at least one is connected.
        val session0 = callManager.findSessionByIndex(0)
        val session1 = callManager.findSessionByIndex(1)
        // Two-line mode needs a session id on both lines and at least one line CONNECTED. A line
        // still dialing next to a connected one counts.
        val isTwoLineConnected = session0 != null && session1 != null &&
                session0.sessionId > Session.INVALID_SESSION_ID && session1.sessionId > Session.INVALID_SESSION_ID &&
                (session0.state == CallStateFlag.CONNECTED ||
                 session1.state == CallStateFlag.CONNECTED)
        // The transfer button is ready only while an attended transfer runs and both lines are in
        // use.
        val isTransferReady = isTransferMode && isTwoLineConnected

        // Read remoteHold from the current session.
        val isRemoteHold = callManager.findSessionBySessionId(_sessionId)?.remoteHold ?: false
        val currentAudio = callManager.currentAudioDevice

        val lines: List<LineInfo>? = if (isTwoLineConnected) {
            listOf(buildLineInfo(session0), buildLineInfo(session1))
        } else null

        // Refresh the single-call header when we just came out of a two-line
        // UI, or when the remote changed since the last update.
        val prevState = _uiState.value
        val wasTwoLine = prevState is CallUiState.Connected && prevState.lines != null
        if (lines == null) {
            val currentSession = callManager.findSessionBySessionId(_sessionId)
            val remote = currentSession?.remote ?: ""
            if (remote.isNotEmpty() && (wasTwoLine || remote != _callNumber.value)) {
                // Name fallback order is the session display name if not blank, then
                // DisplayNameResolver, then the raw remote.
                val resolvedName = currentSession?.displayName?.takeIf { it.isNotBlank() }
                    ?: DisplayNameResolver.resolve(getApplication(), remote) ?: remote
                Log.d(
                    TAG,
                    "updateConnectedState: refreshing single-line header to remote=$remote, name=$resolvedName (wasTwoLine=$wasTwoLine)"
                )
                _callName.value = resolvedName
                _callNumber.value = remote
            }
        }

        // Update via copy to keep the current duration.
        val currentState = _uiState.value
        if (currentState is CallUiState.Connected) {
            _uiState.value = currentState.copy(
                isMuted = isMuted,
                currentAudioDevice = currentAudio,
                isHold = isHold,
                isTransferReady = isTransferReady,
                isRemoteHold = isRemoteHold,
                isConference = isConference(),
                lines = lines
            )
        } else {
            // A fresh Connected starts at "00:00". The timer fills in the duration on its next
            // tick.
            _uiState.value = CallUiState.Connected("00:00", isMuted, currentAudio, isHold, isTransferReady, isRemoteHold, isConference(), lines)
        }
    }

    private fun buildLineInfo(session: Session?): LineInfo {
        if (session == null || session.sessionId <= Session.INVALID_SESSION_ID) {
            return LineInfo("", "", LineStatus.IDLE)
        }
        // Caller falls back from a non-blank display name to the remote address, then to an empty
        // string.
        val caller = session.displayName?.takeIf { it.isNotBlank() } ?: session.remote ?: ""
        // TRYING takes precedence over the hold flag. Any state other than an unheld CONNECTED,
        // e.g. a held or INCOMING line, shows as HOLD.
        val status = when {
            session.state == CallStateFlag.TRYING -> LineStatus.TRYING
            !session.hold && session.state == CallStateFlag.CONNECTED -> LineStatus.CONNECTED
            else -> LineStatus.HOLD
        }
        // Dialing lines show a "calling" label; connected and held lines show their duration.
        val duration = when (status) {
            LineStatus.TRYING -> getString(R.string.call_status_calling)
            LineStatus.IDLE -> ""
            else -> formatDuration(session.startTime)
        }
        return LineInfo(caller, duration, status)
    }

    private fun formatDuration(startMillis: Long): String {
        // A zero or negative start means the line has not started and shows "00:00".
        if (startMillis <= 0) return "00:00"
        val diff = System.currentTimeMillis() - startMillis
        val seconds = (diff / 1000) % 60
        val minutes = (diff / (1000 * 60)) % 60
        val hours = diff / (1000 * 60 * 60)

        // Hours appear only from one hour on. E.g. 3,725,000 ms elapsed gives "01:02:05", and
        // 65,000 ms gives "01:05".
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Start a coroutine timer that posts the elapsed call time every second
     * as CallUiState.Connected while the call is active.
     */
    private fun startTimer() {
        // Only one timer coroutine runs at a time. Repeated CONNECTED updates do not start
        // another.
        if (timerJob?.isActive == true) {
            Log.d(TAG, "startTimer: Timer already active")
            return
        }
        Log.d(TAG, "startTimer: Launching timer coroutine")
        timerJob = viewModelScope.launch {
            while (isActive) {
                // Elapsed time is computed from startTime rather than by counting ticks, so a late
                // tick does not drift. Example: 125,000 ms gives "02:05".
                val timeText = formatDuration(startTime)

                // Recompute lines from CallManager each tick so session changes
                // are reflected without extra wiring.
                val session0 = callManager.findSessionByIndex(0)
                val session1 = callManager.findSessionByIndex(1)
                val isTwoLineConnected = session0 != null && session1 != null &&
                        session0.sessionId > Session.INVALID_SESSION_ID && session1.sessionId > Session.INVALID_SESSION_ID &&
                        (session0.state == CallStateFlag.CONNECTED ||
                         session1.state == CallStateFlag.CONNECTED)
                val refreshedLines: List<LineInfo>? = if (isTwoLineConnected) {
                    listOf(buildLineInfo(session0), buildLineInfo(session1))
                } else null

                // Update via copy to preserve all other state fields.
                val currentState = _uiState.value
                // Connected keeps its other fields. Finished or null is never replaced, so a late
                // tick cannot reopen an ended call. Any other state becomes a fresh Connected.
                if (currentState is CallUiState.Connected) {
                    _uiState.postValue(currentState.copy(duration = timeText, lines = refreshedLines))
                } else if (_uiState.value == null || _uiState.value is CallUiState.Finished) {
                    // Don't create new state — the call has ended
                } else {
                    _uiState.postValue(CallUiState.Connected(
                        duration = timeText, isMuted = isMuted,
                        currentAudioDevice = callManager.currentAudioDevice,
                        isHold = isHold, lines = refreshedLines
                    ))
                }
                // Ticks once a second until stopTimer or viewModelScope cancels the job.
                delay(1000)
            }
        }
    }

    private fun stopTimer() {
        timerJob?.cancel()
        // Clearing startTime lets the next CONNECTED update in updateStatusFromSession start a new
        // timer from zero.
        startTime = 0L
    }

    override fun onCleared() {
        super.onCleared()
        stopTimer()
        unregisterScoReceiver()
        // Make sure the microphone is not left muted.
        val am = getApplication<Application>().getSystemService(Context.AUDIO_SERVICE)
                as? AudioManager
        // The conference mute goes through AudioManager, which is system-wide. Without this reset
        // the microphone would stay muted after the ViewModel is gone.
        am?.isMicrophoneMute = false
    }

    companion object {
        private const val TAG = "InCallViewModel"
    }
}
