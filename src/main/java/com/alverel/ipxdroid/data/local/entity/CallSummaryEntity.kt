package com.alverel.ipxdroid.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Kept apart from call_history_detail; Room assigns id when left at 0.
 */
@Entity(tableName = "call_history_summary")
data class CallSummaryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val direction: String,
    val telephone: String,
    val callDate: String,
    val calls: Int,
    val type: String
)
