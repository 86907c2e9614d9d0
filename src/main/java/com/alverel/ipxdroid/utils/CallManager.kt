/*
 * Keeps in-memory call state: a fixed array of MAX_LINES line slots, a cache of call details keyed
 * by session id, the SIP registration state and the chosen audio device. Every lookup scans the
 * slot array in index order and returns the first match, so when several slots qualify the lower
 * index wins. Methods that drive the SDK, such as hangup, conference and video window setup, take
 * the PortSipSdk as a parameter instead of holding it, and walk the same slots to pick the
 * sessions they act on. Registration state is published to observers through a StateFlow; the
 * other fields are plain mutable values.
 */
package com.alverel.ipxdroid.utils

import android.util.Log
import com.alverel.ipxdroid.data.model.SipConnectionState
import com.portsip.PortSIPVideoRenderer
import com.portsip.PortSipEnumDefine.AudioDevice
import com.portsip.PortSipSdk
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class CallManager @Inject constructor() {

    /** 通话信息缓存 (sessionId -> CallInfo) */
    data class CallInfo(
        val remote: String,
        val direction: String,
        val displayName: String?,  // 显示名称
        val startTime: Long = 0  // 通话开始时间（毫秒时间戳）
    )
    /**
     * Entries stay from storeCallInfo until removeCallInfo; resetAll does not clear them.
     */
    private val callInfoMap = mutableMapOf<Long, CallInfo>()


    /**
     * Slot i is what currentLine and findSessionByIndex address; with MAX_LINES = 2 the names are
     * "line - 0" and "line - 1".
     */
    private val sessions: Array<Session> = Array(MAX_LINES) { Session().apply { lineName = "line - $it" } }
    /**
     * Not range-checked when assigned, so getCurrentSession returns null for an out-of-range
     * value.
     */
    var currentLine = 0
    /**
     * Set by createConference and cleared only by destroyConference, which checks it first.
     */
    var isConferenceActive = false

    /** SIP 注册状态 */
    private val _sipConnectionState = MutableStateFlow<SipConnectionState>(SipConnectionState.Disconnected)
    val sipConnectionState: StateFlow<SipConnectionState> = _sipConnectionState.asStateFlow()

    /** 音频设备状态 */
    var currentAudioDevice: AudioDevice = AudioDevice.NONE
    var audioDeviceAvailable: ArrayList<AudioDevice> = arrayListOf()

    /**
     * 缓存通话信息
     * @param displayName 可选的显示名称
     */
    fun storeCallInfo(sessionId: Long, remote: String, direction: String, displayName: String? = null) {
        Log.d(TAG, "storeCallInfo: sessionId=$sessionId, remote=$remote, direction=$direction")
        // Replaces any earlier entry for the same id, which resets startTime to 0.
        callInfoMap[sessionId] = CallInfo(
            remote = remote,
            direction = direction,
            displayName = displayName
        )
    }

    /**
     * 更新通话开始时间
     * @param sessionId 会话ID
     * @param startTime 通话开始时间（毫秒时间戳）
     */
    fun updateCallInfoStartTime(sessionId: Long, startTime: Long) {
        // Does nothing when no entry exists, so storeCallInfo must run first for the time to be
        // kept.
        val info = callInfoMap[sessionId] ?: return
        // CallInfo is immutable, so the entry is replaced by a copy with only startTime changed.
        callInfoMap[sessionId] = info.copy(startTime = startTime)
    }

    fun getCallInfo(sessionId: Long): CallInfo? = callInfoMap[sessionId]

    /**
     * 清除缓存的通话信息
     */
    fun removeCallInfo(sessionId: Long) {
        callInfoMap.remove(sessionId)
    }

    val isRegistered: Boolean
        get() = _sipConnectionState.value is SipConnectionState.Registered
    val isRegistering: Boolean
        get() = _sipConnectionState.value is SipConnectionState.Registering

    /** 更新 SIP 连接状态 */
    fun updateSipState(state: SipConnectionState) {
        // StateFlow emits nothing to collectors when the new value equals the current one.
        _sipConnectionState.value = state
    }

    /**
     * 保存可用音频设备列表和当前设备
     */
    fun setSelectableAudioDevice(current: AudioDevice, devices: Collection<AudioDevice>) {
        // The same list instance is cleared and refilled, not replaced.
        audioDeviceAvailable.clear()
        audioDeviceAvailable.addAll(devices)
        currentAudioDevice = current
    }

    /**
     * 获取当前可用音频设备列表（ArrayList 副本）
     */
    val selectableAudioDevice: ArrayList<AudioDevice>
        get() = ArrayList(audioDeviceAvailable)

    /**
     * 挂断所有会话
     * @param sipLib SDK 引用（可为 null）
     */
    fun hangupAllCalls(sipLib: PortSipSdk?) {
        // With a null SDK nothing is hung up; slots are not reset here either way.
        sipLib?.let { lib ->
            sessions.forEach { if (it.sessionId > Session.INVALID_SESSION_ID) lib.hangUp(it.sessionId) }
        }
    }

    /**
     * 检查是否有活跃通话会话
     */
    fun hasActiveSession(): Boolean = sessions.any { it.sessionId > Session.INVALID_SESSION_ID }

    /**
     * 查找首个已连接的会话
     */
    fun findActiveSession(): Session? {
        return sessions.find { it.sessionId > Session.INVALID_SESSION_ID && it.state == CallStateFlag.CONNECTED }
    }

    /**
     * 查找首个可用的（空闲状态）会话
     */
    fun findIdleSession(): Session? {
        return sessions.find { it.isIdle() }
    }

    /**
     * 查找状态异常但未清理的过期会话
     */
    fun findStaleSession(): Session? {
        val now = System.currentTimeMillis()
        return sessions.find { s ->
            s.sessionId > Session.INVALID_SESSION_ID && when (s.state) {
                // An INCOMING slot with a valid id is reported as stale at once, with no time
                // limit.
                CallStateFlag.INCOMING -> true
                // Example: a TRYING slot started 70,000 ms ago is stale, while one started 30,000
                // ms ago is not.
                CallStateFlag.TRYING -> s.startTime == 0L || (now - s.startTime) > 60_000  // 无开始时间或 TRYING 超过 60 秒 → stale
                else -> false
            }
        }
    }
    /**
     * 获取当前会话
     */
    fun getCurrentSession(): Session? {
        val size = sessions.size
        // With MAX_LINES = 2, currentLine 2 or -1 gives null instead of an index exception.
        return if (currentLine in 0 until size) sessions[currentLine] else null
    }
    /**
     * 查找第一个处于 INCOMING 状态的会话
     */
    fun findIncomingCall(): Session? {
        return sessions.find { it.sessionId != Session.INVALID_SESSION_ID && it.state == CallStateFlag.INCOMING }
    }

    /**
     * 根据 sessionId 查找会话；sessionId 无效（<= 0）且无精确匹配时，回退为查找活跃会话
     */
    fun findSessionBySessionId(sessionId: Long): Session? {
        // The exact match is tried first for every id, including non-positive ones.
        val exactMatch = sessions.find { it.sessionId == sessionId }
        if (exactMatch != null) return exactMatch
        if (sessionId <= 0) {
            Log.d(TAG, "findSessionBySessionId: sessionId=$sessionId invalid, looking for active session")
            // Only INCOMING, CONNECTED and TRYING slots qualify, so FAILED and CLOSED slots are
            // never returned by the fallback.
            val activeSession = sessions.find {
                it.sessionId > Session.INVALID_SESSION_ID && (it.state == CallStateFlag.INCOMING ||
                        it.state == CallStateFlag.CONNECTED ||
                        it.state == CallStateFlag.TRYING)
            }
            Log.d(TAG, "findSessionBySessionId: found active session=${activeSession != null}, remote=${activeSession?.remote}")
            return activeSession
        }
        // A positive id with no exact match returns null without the fallback.
        return null
    }

    /**
     * 根据索引查找会话
     */
    fun findSessionByIndex(index: Int): Session? {
        val size = sessions.size
        return if (index in 0 until size) sessions[index] else null
    }

    /**
     * 获取所有已连接状态的会话
     */
    fun getConnectedSessions(): List<Session> {
        // Filters on state alone, without checking sessionId.
        return sessions.filter { it.state == CallStateFlag.CONNECTED }
    }

    /**
     * 创建会议：将所有已连接会话加入 conference
     * @param sipLib SDK 引用
     */
    fun createConference(sipLib: PortSipSdk) {
        // The conference exists before any session is joined to it.
        sipLib.createAudioConference()

        sessions.forEach {
            if (it.state == CallStateFlag.CONNECTED) {
                // 先解除 hold
                if (it.hold) sipLib.unHold(it.sessionId)
                // unHold is sent only for held sessions, but the flag is cleared for every
                // connected one.
                it.hold = false
                // Each session's own video window is detached, because the conference view is
                // attached separately through setConferenceVideoWindow.
                sipLib.setRemoteVideoWindow(it.sessionId, null)
                sipLib.joinToConference(it.sessionId)
                // 暂停视频
                sipLib.sendVideo(it.sessionId, false)
            }
        }
        // Set even when no session was connected.
        isConferenceActive = true
    }

    /**
     * 销毁会议
     * @param sipLib SDK 引用
     */
    fun destroyConference(sipLib: PortSipSdk) {
        // The guard turns repeated calls after the first into no-ops.
        if (isConferenceActive) {
            sipLib.destroyConference()
            isConferenceActive = false
        }
    }

    /**
     * 设置远程视频窗口：
     * - 先将其他已连接会话 detach，再将指定会话 attach 到目标窗口
     * @param sipLib SDK 引用
     * @param sessionId 要显示视频的会话
     * @param renderer 目标渲染器，传 null 则只做 detach
     */
    fun setRemoteVideoWindow(sipLib: PortSipSdk, sessionId: Long, renderer: PortSIPVideoRenderer?) {
        // The conference window is detached first, so only the chosen session's window stays
        // attached.
        sipLib.setConferenceVideoWindow(null)
        // 先 detach 其他已连接的会话
        sessions.forEach {
            if (it.state == CallStateFlag.CONNECTED) {
                // The target is skipped here because it is attached once below.
                if (sessionId != it.sessionId) {
                    sipLib.setRemoteVideoWindow(it.sessionId, null)
                }
            }
        }
        // 再 attach 到目标
        sipLib.setRemoteVideoWindow(sessionId, renderer)
    }

    /**
     * 设置会议视频窗口：先将所有连接会话的视频 detach
     */
    fun setConferenceVideoWindow(sipLib: PortSipSdk, renderer: PortSIPVideoRenderer?) {
        sessions.forEach {
            if (it.state == CallStateFlag.CONNECTED) {
                // The reverse of setRemoteVideoWindow: every connected session is detached before
                // the conference window is attached.
                sipLib.setRemoteVideoWindow(it.sessionId, null)
            }
        }
        // 再 attach 到目标
        sipLib.setConferenceVideoWindow(renderer)
    }

    /**
     * 重置所有会话状态
     */
    fun resetAll() {
        // Leaves callInfoMap, currentLine and isConferenceActive unchanged.
        sessions.forEach { it.reset() }
    }

    companion object {
        /**
         * Size of the slot array and upper bound for currentLine and index lookups.
         */
        const val MAX_LINES = 2
        private const val TAG = "CallManager"
    }
}
