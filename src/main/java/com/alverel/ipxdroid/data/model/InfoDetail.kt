/*
 * Immutable holder of ten strings, t and f1 to f9, each with a default, so callers can pass any
 * subset by name.
 */
package com.alverel.ipxdroid.data.model

data class InfoDetail(
    val t: String = "",
    val f1: String = "",
    val f2: String = "",
    val f3: String = "",
    val f4: String = "",
    val f5: String = "",
    val f6: String = "",
    val f7: String = "",
    val f8: String = "",
    val f9: String = ""
)
