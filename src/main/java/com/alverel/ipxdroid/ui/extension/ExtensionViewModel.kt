/*
 * Holds the state of an extension directory screen. It loads an account's extensions as JSON,
 * either from a file in app storage or by posting to a remote endpoint, and turns each entry into
 * an Extension. Both paths end in updateExtensionList, which fills the unfiltered list and the
 * department list. A collector started in init recomputes the visible list whenever the full list,
 * the chosen department or the search text changes, so the setters need no explicit refresh. A
 * network response is saved to the cache right after parseExtensions runs.
 */
package com.alverel.ipxdroid.ui.extension

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.Extension
import com.alverel.ipxdroid.data.model.ExtensionStatus
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.utils.SecurityHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hilt builds this class. The application context is used only for string resources and the files
 * directory.
 */
@HiltViewModel
class ExtensionViewModel @Inject constructor(
    private val repository: RemoteRepository,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        /**
         * The name holds no account id, so a cached list is returned for any accountId until a
         * forced refresh rewrites the file.
         */
        private const val EXTENSION_CACHE_FILE = "SipExten.txt"
    }

    /**
     * Read once at construction. It is both the first department entry and the value that
     * filterExtensions treats as meaning no department filter.
     */
    private val allDepartmentsLabel: String = context.getString(R.string.ext_all_departments)

    /**
     * Only updateExtensionList writes this list, and the visible list is always derived from it.
     */
    private val _allExtensions = MutableStateFlow<List<Extension>>(emptyList())
    /**
     * Only the init collector writes this.
     */
    private val _extensions = MutableStateFlow<List<Extension>>(emptyList())
    val extensions: StateFlow<List<Extension>> = _extensions

    private val _departments = MutableStateFlow<List<String>>(listOf(allDepartmentsLabel))
    val departments: StateFlow<List<String>> = _departments

    private val _selectedDepartment = MutableStateFlow(allDepartmentsLabel)
    val selectedDepartment: StateFlow<String> = _selectedDepartment

    /**
     * Has no public getter and changes only through setSearchQuery.
     */
    private val _searchQuery = MutableStateFlow("")

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    init {
        viewModelScope.launch {
            // Each StateFlow already holds a value, so combine emits at once with empty inputs.
            // Collection lasts until viewModelScope is cancelled.
            combine(_allExtensions, _selectedDepartment, _searchQuery) { all, dept, query ->
                filterExtensions(all, dept, query)
            }.collect { filtered ->
                _extensions.value = filtered
            }
        }
    }

    /**
     * Both filters keep the input order. For example, department "Sales" and query "10" keep the
     * Sales entries whose number, name or department contains "10", ignoring case. An empty query
     * skips the text filter.
     */
    private fun filterExtensions(
        all: List<Extension>,
        department: String,
        query: String
    ): List<Extension> {
        var result = all

        // 按部门筛选
        if (department != allDepartmentsLabel) {
            result = result.filter { it.department == department }
        }

        // 按搜索关键词筛选
        if (query.isNotEmpty()) {
            result = result.filter {
                it.number.contains(query, ignoreCase = true) ||
                        it.name.contains(query, ignoreCase = true) ||
                        it.department.contains(query, ignoreCase = true)
            }
        }

        return result
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSelectedDepartment(department: String) {
        _selectedDepartment.value = department
    }

    /**
     * Each call launches its own coroutine, and earlier calls are not cancelled, so the call that
     * finishes last sets the list.
     */
    fun loadExtensions(accountId: String, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            try {
                // Check cache first unless forceRefresh
                if (!forceRefresh) {
                    // The network is skipped only when the cache yields at least one entry. A
                    // missing file, a read or parse failure, a code other than "0" or an empty
                    // details list all fall through to the network.
                    val cachedExtensions = loadFromCache()
                    if (cachedExtensions.isNotEmpty()) {
                        // 使用缓存数据，不刷新网络
                        updateExtensionList(cachedExtensions)
                        // Returning from inside try still runs the finally block below.
                        _isLoading.value = false
                        return@launch
                    }
                }

                // 从网络加载
                val securityHelper = SecurityHelper()
                val imsi = securityHelper.createRandomDigit(15)
                val imsiCheck = securityHelper.getCheckSumCode(imsi)
                val imei = securityHelper.createRandomDigit(15)
                val imeiCheck = securityHelper.getCheckSumCode(imei)
                // Joins, in order, the fixed prefix, the two generated values, their two checksums
                // and a fixed suffix.
                val deviceCode = "BCMF${imsi}${imei}$imsiCheck${imeiCheck}01"

                val params = mapOf(
                    "s" to deviceCode,
                    "a" to accountId
                )

                // The repository reports failure through an "Error:"-prefixed string, which is
                // checked below, as well as by throwing.
                val result = repository.postData("https://pbx.example/ipx/exten?", params)

                if (result.startsWith("Error:")) {
                    _errorMessage.value = result
                } else {
                    parseExtensions(result)
                    // Runs even when parseExtensions set an error. A cached body whose code is not
                    // "0" then loads as empty, so the next call goes to the network.
                    saveToCache(result)
                }
            } catch (e: Exception) {
                // If the exception has no message, errorMessage stays null.
                _errorMessage.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Publishes through updateExtensionList on success. On failure it only sets errorMessage and
     * leaves the previous list in place.
     */
    private fun parseExtensions(jsonString: String) {
        try {
            val response = JSONObject(jsonString)
            val code = response.optString("c")

            if (code == "0") {
                // The details field may be a real array or a string that holds a JSON array. An
                // empty string becomes null, which publishes an empty list.
                val detailsArray = if (response.optJSONArray("details") != null) {
                    response.optJSONArray("details")
                } else {
                    val detailsStr = response.optString("details")
                    if (detailsStr.isNotEmpty()) JSONArray(detailsStr) else null
                }

                val extensions = mutableListOf<Extension>()

                detailsArray?.let {
                    for (i in 0 until it.length()) {
                        // A non-object element throws, and the whole response is reported as a
                        // parse error.
                        val item = it.getJSONObject(i)

                        // 提取和处理数据
                        val imageSource = item.optString("image_source", "")
                        // The index suffix keeps ids distinct when numbers repeat. For example,
                        // "8001" at positions 0 and 3 becomes "8001_0" and "8001_3". Ids therefore
                        // change if the server reorders entries.
                        val uniqueId = item.optString("pbx_exten", "") + "_$i"
                        val subscriberId = item.optString("subscriber_id", "")
                        val extenUser = item.optString("exten_user", "")
                        val pbxExten = item.optString("pbx_exten", "")
                        val deptName = item.optString("dept_name", "")
                        val location = item.optString("location", "")
                        val extenType = item.optString("exten_type", "")

                        // 创建 Extension 对象
                        val extension = Extension(
                            uniqueId,
                            subscriberId,
                            extenUser,
                            pbxExten,
                            deptName,
                            location,
                            extenType,
                            imageSource,
                            ExtensionStatus.fromImageSource(imageSource)
                        )

                        extensions.add(extension)
                    }
                }

                updateExtensionList(extensions)
            } else {
                // Shows the server's "e" text, or the localized fallback when that field is
                // absent.
                _errorMessage.value = response.optString("e", context.getString(R.string.ext_unknown_error))
            }
        } catch (e: Exception) {
            // Passes the exception message as the format argument of the resource string.
            _errorMessage.value = context.getString(R.string.ext_parse_error, e.message)
        }
    }

    /**
     * Also publishes an empty list, which clears both the visible list and the departments after
     * the "all" label.
     */
    private fun updateExtensionList(extensions: List<Extension>) {
        _allExtensions.value = extensions

        // 提取部门列表
        val depsList = mutableListOf(allDepartmentsLabel)
        // Empty department names are dropped and duplicates removed before sorting, and the "all"
        // label always stays first. _selectedDepartment is not reset here: ExtensionFragment chooses
        // the "all" label when the chosen department is missing from the new data.
        val uniqueDeps = extensions
            .map { it.department }
            .filter { it.isNotEmpty() }
            .distinct()
            .sorted()

        // For example, departments B, A, "" and B yield the list of the "all" label, A and B.
        depsList.addAll(uniqueDeps)
        _departments.value = depsList
    }

    /**
     * Overwrites the file with the raw response body, so the cache uses the same format that
     * parseExtensions reads.
     */
    private fun saveToCache(jsonString: String) {
        try {
            val file = File(context.filesDir, EXTENSION_CACHE_FILE)
            file.writeText(jsonString)
        } catch (e: Exception) {
            // Silently fail cache save
        }
    }

    /**
     * Never throws. Any failure yields an empty list, which loadExtensions treats as a cache miss.
     */
    private fun loadFromCache(): List<Extension> {
        return try {
            val file = File(context.filesDir, EXTENSION_CACHE_FILE)
            if (file.exists()) {
                val jsonString = file.readText()
                // Parse the cached JSON
                parseExtensionsFromJson(jsonString)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Mirrors the mapping in parseExtensions but returns the list without touching any state or
     * errorMessage. A change to the field mapping must be made in both methods.
     */
    private fun parseExtensionsFromJson(jsonString: String): List<Extension> {
        return try {
            val response = JSONObject(jsonString)
            val code = response.optString("c")

            if (code == "0") {
                val detailsArray = if (response.optJSONArray("details") != null) {
                    response.optJSONArray("details")
                } else {
                    val detailsStr = response.optString("details")
                    if (detailsStr.isNotEmpty()) JSONArray(detailsStr) else null
                }

                val extensions = mutableListOf<Extension>()
                detailsArray?.let {
                    for (i in 0 until it.length()) {
                        val item = it.getJSONObject(i)

                        val imageSource = item.optString("image_source", "")
                        val uniqueId = item.optString("pbx_exten", "") + "_$i"
                        val subscriberId = item.optString("subscriber_id", "")
                        val extenUser = item.optString("exten_user", "")
                        val pbxExten = item.optString("pbx_exten", "")
                        val deptName = item.optString("dept_name", "")
                        val location = item.optString("location", "")
                        val extenType = item.optString("exten_type", "")

                        val extension = Extension(
                            uniqueId,
                            subscriberId,
                            extenUser,
                            pbxExten,
                            deptName,
                            location,
                            extenType,
                            imageSource,
                            ExtensionStatus.fromImageSource(imageSource)
                        )
                        extensions.add(extension)
                    }
                }
                extensions
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Resets only the error. The loading state and the lists are left unchanged.
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
