/*
 * Defines the Room table CALL_DETAILS, with one row per call record and its date-times stored as
 * text.
 */
package com.alverel.ipxdroid.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Columns not given a ColumnInfo name take their property names.
 */
@Entity(
    tableName = "CALL_DETAILS"
)
/**
 * Leaving id at 0 lets Room assign CALLID on insert.
 */
data class CallDetailEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "CALLID")
    val id: Int = 0,

    val line: Int,

    val direction: String,

    val telephone: String,

    @ColumnInfo(name = "CALLTIME")
    val callDateTime: String,       // TEXT

    val startDateTime: String,      // TEXT

    val disconnectDateTime: String, // TEXT

    val billDuration: Int,

    val disPosition: String

)
