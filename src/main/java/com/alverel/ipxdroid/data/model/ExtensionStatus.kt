/*
 * Maps a status icon file name to an extension state.
 */
package com.alverel.ipxdroid.data.model

enum class ExtensionStatus {
    ONLINE,
    BUSY,
    AWAY,
    OFFLINE,
    UNKNOWN;

    companion object {
        /**
         * The match is exact and case-sensitive, so null or an unlisted name such as
         * TELEPHONE_GREEN.png gives UNKNOWN.
         */
        fun fromImageSource(source: String?): ExtensionStatus {
            // Phone, computer and smart-phone icons share states; for example, telephone_red.png
            // and computer_busy.png both give BUSY.
            return when (source) {
                "telephone_green.png" -> ONLINE
                "computer_on.png" -> ONLINE
                "smart_phone_on.png" -> ONLINE
                "telephone_red.png" -> BUSY
                "computer_busy.png" -> BUSY
                "smart_phone_busy.png" -> BUSY
                "telephone_gray.png" -> OFFLINE
                "telephone.png" -> OFFLINE
                "computer_off.png" -> OFFLINE
                "smart_phone_off.png" -> OFFLINE
                "telephone_yellow.png" -> AWAY
                "computer_away.png" -> AWAY
                "smart_phone_away.png" -> AWAY
                else -> UNKNOWN
            }
        }
    }
}
