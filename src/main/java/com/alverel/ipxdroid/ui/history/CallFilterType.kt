/*
 * Lists the call-history filters a caller chooses between in HistoryViewModel.
 */
package com.alverel.ipxdroid.ui.history

enum class CallFilterType {
    ALL,
    OUTGOING,
    INCOMING,
    MISSED
}
