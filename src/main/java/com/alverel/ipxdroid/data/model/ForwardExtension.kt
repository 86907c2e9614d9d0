/*
 * Immutable value describing one extension: its name, number, contact, trunk, online status and
 * device type.
 */
package com.alverel.ipxdroid.data.model

data class ForwardExtension(
    val name: String,
    val number: String,
    val contact: String,
    val trunk: String,
    val isOnline: Boolean,
    val deviceType: DeviceType
)
