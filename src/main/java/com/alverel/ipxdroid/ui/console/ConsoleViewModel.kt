/*
 * Drives a console screen by posting parameter maps to a remote endpoint and turning the JSON
 * replies into one LiveData state. fetchInfo posts to info and hands the reply to
 * parseInfoResponse, which fills the toggle flags, the extension list and the forward mode.
 * updateDnd and updateGsm post a single update detail to data, check the reply with
 * parseDataResponse and, on success, call fetchInfo again. Every request starts from
 * buildBaseParams. The forward fields are shared state: parsing writes them and getForwardModeText
 * reads them, so they must be set before it runs.
 */
package com.alverel.ipxdroid.ui.console

import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.DeviceType
import com.alverel.ipxdroid.data.model.ForwardExtension
import com.alverel.ipxdroid.data.model.InfoDetail
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.utils.SecurityHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ConsoleViewModel @Inject constructor(
    private val repository: RemoteRepository,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Each request sets isLoading first. Every failure path, and the data success path, copies the
     * state with isLoading false. The info success path replaces the whole state instead.
     */
    private val _uiState = MutableLiveData(ConsoleUiState())
    val uiState: LiveData<ConsoleUiState> = _uiState

    /**
     * error and successMessage hold raw reply or exception text, or fixed keys such as
     * EMPTY_DETAILS and DATA_SUCCESS.
     */
    data class ConsoleUiState(
        val isLoading: Boolean = false,
        val isDndEnabled: Boolean = false,
        val isGsmEnabled: Boolean = false,
        val forwardModeText: String = "",
        val forwardExtensions: List<ForwardExtension> = emptyList(),
        val error: String? = null,
        val successMessage: String? = null
    )

    private val security = SecurityHelper()
    private val gson = Gson()

    // Store pbx params for forward mode calculation
    private var ringMode: String = "0"
    /**
     * Only a forward entry in an info reply writes these, and they are kept across fetches. A
     * reply without that entry leaves the previous values in force for getForwardModeText.
     */
    private var pbxFwFlag1: String = "0"
    private var pbxFwFlag2: String = "0"
    private var pbxFwNum2: String = ""
    private var pbxFwNum3: String = ""

    companion object {
        private const val TAG = "ConsoleViewModel"
        private const val BASE_URL = "https://pbx.example/pbx/"
    }

    fun fetchInfo() {
        viewModelScope.launch {
            // Clearing error and successMessage here means a message from an earlier call
            // disappears as soon as a new request starts.
            _uiState.value = _uiState.value?.copy(isLoading = true, error = null, successMessage = null)
            try {
                val params = buildBaseParams()
                val url = "${BASE_URL}info?"
                Log.d(TAG, "fetchInfo: POST $url")
                // An exception from the post lands in the catch below, which keeps the previous
                // data and only clears isLoading and sets error. Failures inside parseInfoResponse
                // are caught there instead.
                val response = repository.postJson(url, params)
                Log.d(TAG, "fetchInfo response: $response")
                parseInfoResponse(response)
            } catch (e: Exception) {
                Log.e(TAG, "fetchInfo error", e)
                _uiState.value = _uiState.value?.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun updateDnd(enabled: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value?.copy(isLoading = true, error = null, successMessage = null)
            try {
                val value = if (enabled) "1" else "0"
                val detail = InfoDetail(
                    t = "update",
                    f1 = "pbx_exten",
                    f2 = "dnd_flag|$value"
                )
                val params = buildBaseParams().toMutableMap()
                // details is added on top of the base map, so the data endpoint gets the same
                // identity keys as info plus a one-element list. The value goes out as dnd_flag|1
                // or dnd_flag|0.
                params["details"] = listOf(detail)
                val url = "${BASE_URL}data?"
                Log.d(TAG, "updateDnd: enabled=$enabled")
                val response = repository.postJson(url, params)
                Log.d(TAG, "updateDnd response: $response")
                // On success the state is refreshed from the server rather than flipped locally.
                // fetchInfo launches its own coroutine, which sets isLoading true again and clears
                // the DATA_SUCCESS message just set.
                if (parseDataResponse(response)) {
                    fetchInfo()
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateDnd error", e)
                _uiState.value = _uiState.value?.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun updateGsm(enabled: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value?.copy(isLoading = true, error = null, successMessage = null)
            try {
                // Same flow as updateDnd, differing only in the f1 target and the fw_flag key.
                val detail = InfoDetail(
                    t = "update",
                    f1 = "subscriber",
                    f2 = "fw_flag|${if (enabled) "1" else "0"}"
                )
                val params = buildBaseParams().toMutableMap()
                params["details"] = listOf(detail)
                val url = "${BASE_URL}data?"
                Log.d(TAG, "updateGsm: enabled=$enabled")
                val response = repository.postJson(url, params)
                Log.d(TAG, "updateGsm response: $response")
                if (parseDataResponse(response)) {
                    fetchInfo()
                }
            } catch (e: Exception) {
                Log.e(TAG, "updateGsm error", e)
                _uiState.value = _uiState.value?.copy(isLoading = false, error = e.message)
            }
        }
    }

    private fun buildBaseParams(): Map<String, Any> {
        val reg = preferencesManager.getRegisterData()
        // Each call draws new random strings, so the s value differs on every request. The IMEI
        // one passes an extra argument 1 to createRandomDigit.
        val imsiRandom = security.createRandomDigit(15)
        val imsiCsc = security.getCheckSumCode(imsiRandom)
        val imeiRandom = security.createRandomDigit(15, 1)
        val imeiCsc = security.getCheckSumCode(imeiRandom)

        // Layout is the prefix, both random strings, then both check codes from getCheckSumCode,
        // then the suffix 01.
        val deviceCode = "BCMF$imsiRandom$imeiRandom$imsiCsc$imeiCsc" + "01"
        // Manufacturer and model joined by a pipe, as MANUFACTURER|MODEL.
        val deviceModel = "${Build.MANUFACTURER}|${Build.MODEL}"

        return mapOf(
            "s" to deviceCode,
            "w" to "1",
            "d" to deviceModel,
            "a" to reg.accountId,
            "u" to reg.sipUserName
        )
    }

    private fun parseInfoResponse(response: String) {
        // A reply starting with Error is shown verbatim, without any JSON parsing.
        if (response.startsWith("Error")) {
            _uiState.value = _uiState.value?.copy(isLoading = false, error = response)
            return
        }

        try {
            val respMap: Map<String, Any> = gson.fromJson(
                response,
                object : TypeToken<Map<String, Any>>() {}.type
            )

            // c must arrive as the JSON string "0". Gson reads a bare number 0 into a Double whose
            // toString is "0.0", which takes the error path.
            val c = respMap["c"]?.toString() ?: ""
            val w = respMap["w"]?.toString() ?: ""
            val e = respMap["e"]?.toString() ?: ""

            if (c != "0") {
                // Falls back to Unknown error only when e is absent, not when it is blank.
                val errorMsg = respMap["e"]?.toString() ?: "Unknown error"
                _uiState.value = _uiState.value?.copy(isLoading = false, error = errorMsg)
                return
            }

            // Only this exact pair is handled. Anything else falls through to the
            // unexpected-response error at the end.
            if (w == "info" && e == "w=1") {
                // Parse details array, sent as JSON text or as the array itself
                val detailsJson = respMap["details"]?.let { it as? String ?: gson.toJson(it) } ?: "[]"
                // A JSON null makes fromJson return null, which becomes an empty list and then the
                // EMPTY_DETAILS error. Entries with any other t value are ignored by the when
                // below.
                val details: List<InfoDetail> = gson.fromJson(detailsJson, object : TypeToken<List<InfoDetail>>() {}.type) ?: emptyList()

                if (details.isEmpty()) {
                    _uiState.value = _uiState.value?.copy(isLoading = false, error = "EMPTY_DETAILS")
                    return
                }

                var dnd = "0"
                var gsm = "0"
                val exts = mutableListOf<ForwardExtension>()

                // Entries are handled in order, so if several info or forward entries arrive, the
                // last one wins. exten entries accumulate in reply order.
                for (det in details) {
                    when (det.t) {
                        "forward" -> {
                            pbxFwFlag1 = det.f1
                            pbxFwFlag2 = det.f3
                            pbxFwNum2 = det.f8
                            pbxFwNum3 = det.f9
                            Log.d(TAG, "forward: flag1=$pbxFwFlag1, flag2=$pbxFwFlag2")
                        }
                        "info" -> {
                            ringMode = det.f1
                            dnd = det.f2
                            gsm = det.f5
                            Log.d(TAG, "info: ringMode=$ringMode, dnd=$dnd, fw=$gsm")
                        }
                        "exten" -> {
                            // Any status other than exactly OFFLINE counts as online, including a
                            // blank one. MOBILE in f5 takes precedence over SoftPhone in f9:
                            // f5=MOBILE with f9=SoftPhone gives DeviceType.MOBILE.
                            val isOnline = det.f6 != "OFFLINE"
                            val isMobile = det.f5 == "MOBILE"
                            val isSoftPhone = det.f9 == "SoftPhone"
                            val deviceType = when {
                                isMobile -> DeviceType.MOBILE
                                isSoftPhone -> DeviceType.SOFT_PHONE
                                else -> DeviceType.FIXED_PHONE
                            }
                            exts.add(
                                ForwardExtension(
                                    name = det.f7,
                                    number = det.f8,
                                    contact = det.f4,
                                    trunk = det.f5,
                                    isOnline = isOnline,
                                    deviceType = deviceType
                                )
                            )
                        }
                        "kamailio" -> {
                            // Keep only the non-blank server entries
                            val servers = listOf(
                                det.f1, det.f2, det.f3, det.f4, det.f5,
                                det.f6, det.f7, det.f8, det.f9
                            ).filter { !it.isBlank() }
                            // If every server field is blank nothing is saved, so previously
                            // stored servers remain.
                            if (servers.isNotEmpty()) {
                                preferencesManager.saveKamailioServers(servers)
                                Log.d(TAG, "kamailio: saved ${servers.size} servers: $servers")
                            }
                        }
                    }
                }

                // Calculate forward mode text
                val fwModeText = getForwardModeText()

                // cf_3: add the forward number as an extra extension
                if (fwModeText == "cf_3" && pbxFwNum2.isNotEmpty()) {
                    // Appended after the real extensions as an offline fixed phone with trunk 0.
                    // For example, ringMode 0, flag1 1, flag2 2 and a forward entry with f8 300
                    // give cf_3, so 300 becomes the last list item.
                    exts.add(ForwardExtension("電話", pbxFwNum2, "", "0", false, DeviceType.FIXED_PHONE))
                }

                // A new state rather than a copy, so successMessage is reset to null.
                _uiState.value = ConsoleUiState(
                    isLoading = false,
                    isDndEnabled = dnd == "1",
                    isGsmEnabled = gsm == "1",
                    forwardModeText = fwModeText,
                    forwardExtensions = exts,
                    error = null
                )
                return
            }

            Log.w(TAG, "parseInfoResponse: unexpected w=$w, e=$e")
            // Reached when c is 0 but the w and e pair does not match. Earlier extension and flag
            // values stay in the state.
            _uiState.value = _uiState.value?.copy(isLoading = false, error = "Unexpected response: w=$w, e=$e")
        } catch (e: Exception) {
            Log.e(TAG, "parseInfoResponse error", e)
            _uiState.value = _uiState.value?.copy(isLoading = false, error = e.message)
        }
    }

    /**
     * Checked top to bottom. ringMode 1 wins over all forward flags. Otherwise, flag1 1 gives cf_2
     * only when flag2 is exactly 0, and cf_3 for any other flag2. With flag1 not 1, both numbers
     * empty give cf_4 and any non-empty one gives cf_5. Example: ringMode 0, flag1 0, num2 empty
     * and num3 300 give cf_5.
     */
    private fun getForwardModeText(): String = when {
        ringMode == "1" -> "cf_1"
        pbxFwFlag1 == "1" -> if (pbxFwFlag2 == "0") "cf_2" else "cf_3"
        pbxFwNum2.isEmpty() && pbxFwNum3.isEmpty() -> "cf_4"
        else -> "cf_5"
    }

    /** returns true if data update was successful */
    private fun parseDataResponse(response: String): Boolean {
        // Each failure path also sets error in the state, so callers only need the Boolean to
        // decide whether to refresh.
        if (response.startsWith("Error")) {
            Log.e(TAG, "parseDataResponse: $response")
            _uiState.value = _uiState.value?.copy(isLoading = false, error = response)
            return false
        }

        try {
            val respMap: Map<String, Any> = gson.fromJson(
                response,
                object : TypeToken<Map<String, Any>>() {}.type
            )

            val c = respMap["c"]?.toString() ?: ""
            val w = respMap["w"]?.toString() ?: ""
            val e = respMap["e"]?.toString() ?: ""

            if (c != "0") {
                val errorMsg = respMap["e"]?.toString() ?: "Unknown error"
                Log.e(TAG, "parseDataResponse error: $errorMsg")
                _uiState.value = _uiState.value?.copy(isLoading = false, error = errorMsg)
                return false
            }

            if (w == "data") {
                // Only the part before the first pipe is checked, so an e of w=1 and an e of w=1|x
                // both count as success.
                val parts = e.split("|")
                if (parts.isNotEmpty() && parts[0] == "w=1") {
                    Log.d(TAG, "parseDataResponse: success")
                    _uiState.value = _uiState.value?.copy(isLoading = false, successMessage = "DATA_SUCCESS")
                    return true
                }
            }

            Log.w(TAG, "parseDataResponse: unexpected w=$w, e=$e")
            // Unlike parseInfoResponse, the shown error does not include the w and e values; those
            // appear only in the log line.
            _uiState.value = _uiState.value?.copy(isLoading = false, error = "Unexpected response")
            return false
        } catch (e: Exception) {
            Log.e(TAG, "parseDataResponse error", e)
            _uiState.value = _uiState.value?.copy(isLoading = false, error = e.message)
            return false
        }
    }
}
