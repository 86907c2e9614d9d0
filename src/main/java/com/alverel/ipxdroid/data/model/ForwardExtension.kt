package com.alverel.ipxdroid.data.model

/**
 * All fields are read-only; equality compares every field, including isOnline.
 */
data class ForwardExtension(
    val extenNo: String,
    val userName: String,
    val deptName: String,
    val extenType: String,
    val isOnline: Boolean,
    val deviceType: DeviceType
)
