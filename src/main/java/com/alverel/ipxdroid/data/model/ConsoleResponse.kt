package com.alverel.ipxdroid.data.model

// ====================== RESPONSE LIST ======================
data class ConsoleResponse(
    val w: String = "",
    val c: String = "",
    val e: String = "",
    val details: List<InfoDetail> = emptyList()
)
