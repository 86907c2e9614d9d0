/*
 * Holds the main screen's UI state as a single LiveData value, fed by stored registration data and
 * by CallManager's SIP connection flow. init sets Idle, may switch to a title built from the
 * stored SIP user, and then starts collecting the connection flow. After that, Registered, Failed
 * and Registering each replace whatever state came before.
 */
package com.alverel.ipxdroid.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.SipConnectionState
import com.alverel.ipxdroid.utils.CallManager
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel @Inject constructor(
    private val preferencesManager: PreferencesManager,
    private val callManager: CallManager
) : ViewModel() {
    
    /**
     * Only the latest state is kept. An observer that attaches late misses earlier values, such as
     * a title that a later connection state has already replaced.
     */
    private val _uiState = MutableLiveData<MainUiState>()
    val uiState: LiveData<MainUiState> = _uiState
    
    val sipConnectionState: StateFlow<SipConnectionState> = callManager.sipConnectionState
    
    init {
        // Idle is set first, so observers never see a null value, even when no SIP user is stored.
        _uiState.value = MainUiState.Idle
        checkLoginAccount()
        observeSipConnectionState()
    }
    
    private fun checkLoginAccount() {
        val registerData = preferencesManager.getRegisterData()
        val mobile = registerData.sipUserName
        // An empty sipUserName leaves the state at Idle; a user of 1001 gives the title "IPX -
        // 1001".
        if (mobile.isNotEmpty()) {
            _uiState.value = MainUiState.TitleUpdated("IPX - $mobile")
        }
    }
    
    private fun observeSipConnectionState() {
        viewModelScope.launch {
            // Collecting a StateFlow never completes, so this runs until viewModelScope is
            // cancelled. States other than the three handled below leave the last UI state
            // unchanged.
            callManager.sipConnectionState.collect { state ->
                when (state) {
                    is SipConnectionState.Registered -> {
                        // Preferences are read again on each Registered, so the message names the
                        // SIP user stored at that moment.
                        val registerData = preferencesManager.getRegisterData()
                        val mobile = registerData.sipUserName
                        _uiState.value = MainUiState.Success(
                            R.string.sip_logged_in,
                            mobile
                        )
                    }
                    is SipConnectionState.Failed -> {
                        _uiState.value = MainUiState.Error(
                            R.string.sip_login_failed,
                            state.statusText
                        )
                    }
                    is SipConnectionState.Registering -> {
                        _uiState.value = MainUiState.Loading
                    }
                    else -> {}
                }
            }
        }
    }
    
    /**
     * A manual title lasts only until the next handled connection state replaces it.
     */
    fun updateTitle(title: String) {
        _uiState.value = MainUiState.TitleUpdated(title)
    }
    
    /**
     * This reads preferences on every call; nothing is cached.
     */
    fun getExtenNo(): String {
        return preferencesManager.getRegisterData().extenNo
    }
    
    sealed class MainUiState {
        object Idle : MainUiState()
        object Loading : MainUiState()
        /**
         * Success and Error carry a string resource id and an optional argument for the UI to
         * format into it.
         */
        data class Success(
            val messageResId: Int,
            val formatArg: String? = null
        ) : MainUiState()
        data class Error(
            val messageResId: Int,
            val formatArg: String? = null
        ) : MainUiState()
        data class TitleUpdated(val title: String) : MainUiState()
    }
}
