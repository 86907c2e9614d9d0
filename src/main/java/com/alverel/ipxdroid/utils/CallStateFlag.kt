/*
 * Call states stored on each session and matched by CallManager lookups.
 */
package com.alverel.ipxdroid.utils

enum class CallStateFlag {
    INCOMING,
    TRYING,
    CONNECTED,
    FAILED,
    CLOSED,
}
