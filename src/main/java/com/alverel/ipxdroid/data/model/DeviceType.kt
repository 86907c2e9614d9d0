package com.alverel.ipxdroid.data.model

/**
 * Device type detection
 */
enum class DeviceType {
    FIXED_PHONE,    // Fixed Phones
    MOBILE,         // Mobile Extensions
    SOFT_PHONE      // Soft Phone
}
