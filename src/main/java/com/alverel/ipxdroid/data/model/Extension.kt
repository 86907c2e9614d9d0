package com.alverel.ipxdroid.data.model

/**
 * Parsed extension info from console
 */
data class Extension(
    val id: String,              // Unique ID
    val subscriberId: String = "",
    val name: String,            // Extension name
    val number: String,          // Extension number
    val department: String = "",
    val location: String = "",
    val extenType: String = "",
    val imageSource: String = "",
    val status: ExtensionStatus = ExtensionStatus.UNKNOWN
)
