package com.alverel.ipxdroid.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Kept apart from CALL_DETAILS; Room assigns id when left at 0.
 */
@Entity(tableName = "CALL_SUMMARY")
data class CallSummaryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val direction: String,
    val telephone: String,
    @ColumnInfo(name = "CALLTIME")
    val callDate: String,
    val calls: Int,
    val type: String
)
