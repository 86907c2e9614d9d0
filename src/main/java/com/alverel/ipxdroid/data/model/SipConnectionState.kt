/*
 * Models a SIP line's registration lifecycle as a sealed set of states, some carrying status text
 * or a code, and maps each state to a display string resource.
 */
package com.alverel.ipxdroid.data.model

import com.alverel.ipxdroid.R

/**
 * SIP 线路连接状态
 */
sealed class SipConnectionState {
    /** 断开 */
    object Disconnected : SipConnectionState()
    /** 连接中 */
    object Registering : SipConnectionState()
    /** 在线：SIP 注册成功 */
    data class Registered(val statusText: String? = null) : SipConnectionState()
    /** 注册失败 */
    data class Failed(val statusText: String?, val statusCode: Int = 0) : SipConnectionState()
    /** 正在注销并断开连接 */
    object Unregistering : SipConnectionState()

    /**
     * Only Registered counts as online, with or without status text; Registering, Unregistering
     * and Failed all report false.
     */
    val isOnline: Boolean get() = this is Registered

    /** 界面展示用状态文案 */
    val displayStatusResId: Int get() = when (this) {
        is Disconnected -> R.string.sip_status_offline
        is Registering -> R.string.sip_status_connecting
        is Registered -> R.string.sip_status_online
        is Failed -> R.string.sip_status_failed
        is Unregistering -> R.string.sip_status_disconnecting
    }
}
