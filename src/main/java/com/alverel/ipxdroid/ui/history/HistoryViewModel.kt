/*
 * Holds the call-history screen state as read-only StateFlows: a filter choice, an edit-mode flag
 * and a set of selected row ids. Changing the filter switches callHistory to a different
 * CallDetailDao query and clears the selection. Leaving edit mode or finishing a delete also
 * clears it. The companion formatters turn raw seconds and date strings into display text for
 * HistoryAdapter's rows.
 */
package com.alverel.ipxdroid.ui.history

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.dao.CallDetailDao
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val callDetailDao: CallDetailDao
) : ViewModel() {

    private val _filterType = MutableStateFlow(CallFilterType.ALL)
    val filterType: StateFlow<CallFilterType> = _filterType

    /**
     * flatMapLatest drops the previous query's flow when the filter changes, so only rows for the
     * current filter are emitted.
     */
    val callHistory: StateFlow<List<CallDetailEntity>> = _filterType.flatMapLatest { type ->
        when (type) {
            CallFilterType.ALL -> callDetailDao.getAll()
            CallFilterType.OUTGOING -> callDetailDao.getOutgoingCalls()
            CallFilterType.INCOMING -> callDetailDao.getIncomingCalls()
            CallFilterType.MISSED -> callDetailDao.getMissedCalls()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun setFilterType(type: CallFilterType) {
        _filterType.value = type
        // The selection is cleared so ids of rows the new filter hides cannot be deleted.
        _selectedIds.value = emptySet()
    }

    private val _selectedIds = MutableStateFlow<Set<Int>>(emptySet())
    val selectedIds: StateFlow<Set<Int>> = _selectedIds

    private val _isEditMode = MutableStateFlow(false)
    val isEditMode: StateFlow<Boolean> = _isEditMode

    fun toggleEditMode() {
        _isEditMode.value = !_isEditMode.value
        // Turning edit mode off drops the selection; turning it on keeps whatever set is held.
        if (!_isEditMode.value) _selectedIds.value = emptySet()
    }

    fun toggleSelection(id: Int) {
        // Works on a copy so a new set is assigned, and the StateFlow emits it whenever the
        // contents change.
        val current = _selectedIds.value.toMutableSet()
        if (current.contains(id)) current.remove(id) else current.add(id)
        _selectedIds.value = current
    }

    fun selectAll(ids: List<Int>) {
        // Replaces the selection rather than merging into it; duplicate ids collapse into one
        // entry.
        _selectedIds.value = ids.toSet()
    }

    fun clearSelection() {
        _selectedIds.value = emptySet()
    }

    fun deleteSelected() {
        // The ids are taken before launching, so later selection changes do not alter what gets
        // deleted. An empty selection returns without leaving edit mode.
        val ids = _selectedIds.value.toList()
        if (ids.isEmpty()) return
        viewModelScope.launch {
            callDetailDao.deleteByIds(ids)
            // Selection and edit mode are reset only after the DAO call returns.
            _selectedIds.value = emptySet()
            _isEditMode.value = false
        }
    }

    fun deleteAll() {
        viewModelScope.launch {
            callDetailDao.deleteAll()
            _selectedIds.value = emptySet()
            _isEditMode.value = false
        }
    }

    companion object {
        fun formatDuration(context: Context, seconds: Int): String {
            // For example, 3725 gives h=1, m=2, s=5 for str_duration_hms, 125 gives m=2, s=5 for
            // str_duration_ms, and 0 or less gives "".
            return when {
                seconds >= 3600 -> {
                    val h = seconds / 3600
                    val m = (seconds % 3600) / 60
                    val s = seconds % 60
                    context.getString(R.string.str_duration_hms, h, m, s)
                }
                seconds >= 60 -> {
                    val m = seconds / 60
                    val s = seconds % 60
                    context.getString(R.string.str_duration_ms, m, s)
                }
                seconds > 0 -> context.getString(R.string.str_duration_s, seconds)
                else -> ""
            }
        }

        fun formatDate(context: Context, dateTime: String): String {
            if (dateTime.isEmpty()) return ""
            return try {
                // Expects the form YYYY/MM/DD hh:mm. The first ten characters, with slashes turned
                // to dashes, are compared with LocalDate.toString(). Characters 11 to 15 become
                // the hh:mm part when the string has at least 16 characters.
                val date = dateTime.substring(0, 10).replace('/', '-')
                val time = if (dateTime.length >= 16) dateTime.substring(11, 16) else ""
                // Today and yesterday are computed at call time from the system clock and default
                // time zone.
                val today = LocalDate.now().toString()
                val yesterday = LocalDate.now().minusDays(1).toString()
                val dateStr = when (date) {
                    today -> context.getString(R.string.str_date_today)
                    yesterday -> context.getString(R.string.str_date_yesterday)
                    else -> date
                }
                if (time.isNotEmpty()) "$dateStr $time" else dateStr
            } catch (e: Exception) {
                // A non-empty string shorter than ten characters makes substring throw, so the raw
                // input is shown unchanged.
                dateTime
            }
        }
    }
}
