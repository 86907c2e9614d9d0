/*
 * Room database over the call detail and call summary tables, each reached through its generated
 * DAO; it is at version 1 with no exported schema, so changing either entity needs a version bump.
 */
package com.alverel.ipxdroid.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.alverel.ipxdroid.data.local.dao.CallDetailDao
import com.alverel.ipxdroid.data.local.dao.CallSummaryDao
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import com.alverel.ipxdroid.data.local.entity.CallSummaryEntity

@Database(entities = [CallDetailEntity::class, CallSummaryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun callDetailDao(): CallDetailDao
    abstract fun callSummaryDao(): CallSummaryDao
}
