/*
 * Holds the mutable state of one call: the remote party, media, hold and mute flags, the call
 * state, direction and start time. It is idle once closed or failed, and reset returns it to that
 * state for reuse.
 */
package com.alverel.ipxdroid.utils

class Session {
    var remote: String? = null
    var displayName: String? = null
    var hasVideo: Boolean = false
    /**
     * INVALID_SESSION_ID (-1) marks that no session is bound.
     */
    var sessionId: Long = INVALID_SESSION_ID
    var hold: Boolean = false
    var remoteHold: Boolean = false
    var mute: Boolean = false
    var lineName: String? = null
    var state: CallStateFlag = CallStateFlag.CLOSED
    var direction: String = ""
    var startTime: Long = 0
    var isMultiRing: Boolean = false
    var isGroupRing: Boolean = false
    var isMultiDevice: Boolean = false

    fun isIdle(): Boolean {
        // A failed call counts as idle, just like a closed one.
        return state == CallStateFlag.FAILED || state == CallStateFlag.CLOSED
    }

    /**
     * Restores every field to its declared default except lineName, which keeps its value.
     */
    fun reset() {
        remote = null
        displayName = null
        hasVideo = false
        hold = false
        remoteHold = false
        mute = false
        sessionId = INVALID_SESSION_ID
        state = CallStateFlag.CLOSED
        direction = ""
        startTime = 0
        isMultiRing = false
        isGroupRing = false
        isMultiDevice = false
    }

    companion object {
        const val INVALID_SESSION_ID: Long = -1L
    }
}
