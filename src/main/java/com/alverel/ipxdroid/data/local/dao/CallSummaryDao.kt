/*
 * Room access to the CALL_SUMMARY table, like CallDetailDao but without direction filters: getAll
 * streams rows newest first as a Flow, and the other calls suspend.
 */
package com.alverel.ipxdroid.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alverel.ipxdroid.data.local.entity.CallSummaryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CallSummaryDao {
    @Query("SELECT * FROM CALL_SUMMARY ORDER BY CALLTIME DESC")
    fun getAll(): Flow<List<CallSummaryEntity>>

    @Query("SELECT * FROM CALL_SUMMARY WHERE ID = :id")
    suspend fun getById(id: Int): CallSummaryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(callSummary: CallSummaryEntity)

    @Update
    suspend fun update(callSummary: CallSummaryEntity)

    @Delete
    suspend fun delete(callSummary: CallSummaryEntity)

    /**
     * Empties only CALL_SUMMARY; call details stay until CallDetailDao.deleteAll is also called.
     */
    @Query("DELETE FROM CALL_SUMMARY")
    suspend fun deleteAll()
}
