/*
 * Holds three strings and an InfoDetail list, each defaulting to empty.
 */
package com.alverel.ipxdroid.data.model

data class ConsoleResponse(
    val w: String = "",
    val c: String = "",
    val e: String = "",
    val details: List<InfoDetail> = emptyList()
)
