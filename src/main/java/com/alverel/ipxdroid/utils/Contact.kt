package com.alverel.ipxdroid.utils

/**
 * A presence contact: an address this phone subscribed to, or one that asked to subscribe to this
 * phone (state UNSETTLED until the user accepts or refuses it).
 */
class Contact {
    enum class SubscribeStateFlag { UNSETTLED, ACCEPTED, REJECTED }

    var sipAddr: String = ""
    var state: SubscribeStateFlag = SubscribeStateFlag.UNSETTLED
    /** Id of the subscription received from this contact; 0 when there is none. */
    var subId: Long = 0
    var online: Boolean = false
    /** Status text the contact last published while online. */
    var statusText: String = ""

    fun currentStatusToString(): String {
        val presence = when {
            !online -> "Offline"
            statusText.isBlank() -> "Online"
            else -> "Online: $statusText"
        }
        return when (state) {
            SubscribeStateFlag.UNSETTLED -> "$presence (subscription request)"
            SubscribeStateFlag.ACCEPTED -> presence
            SubscribeStateFlag.REJECTED -> "$presence (refused)"
        }
    }
}
