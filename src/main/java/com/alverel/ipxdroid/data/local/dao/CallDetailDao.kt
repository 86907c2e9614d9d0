/*
 * Room access to the CALL_DETAILS table. The list queries return Flows sorted newest CALLTIME
 * first, which Room re-emits whenever the table changes, while single-row reads and all writes are
 * suspend functions. Direction filters take their labels as defaulted parameters, so callers
 * normally pass nothing.
 */
package com.alverel.ipxdroid.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CallDetailDao {
    @Query("SELECT * FROM CALL_DETAILS ORDER BY CALLTIME DESC")
    fun getAll(): Flow<List<CallDetailEntity>>

    @Query("SELECT * FROM CALL_DETAILS WHERE CALLID = :id")
    suspend fun getById(id: Int): CallDetailEntity?

    /**
     * The same rules HistoryAdapter labels by: answered Ingress calls are incoming; Egress and
     * DialEgress are outgoing; Missed, or Ingress with no billed time, are missed.
     */
    @Query("SELECT * FROM CALL_DETAILS WHERE direction = :ingress AND billDuration > 0 ORDER BY CALLTIME DESC")
    fun getIncomingCalls(ingress: String = "Ingress"): Flow<List<CallDetailEntity>>

    @Query("SELECT * FROM CALL_DETAILS WHERE direction IN (:egress) ORDER BY CALLTIME DESC")
    fun getOutgoingCalls(egress: List<String> = listOf("Egress", "DialEgress")): Flow<List<CallDetailEntity>>

    /**
     * Ingress rows are split on billDuration: 0 lands here and above 0 lands in getIncomingCalls,
     * so no row appears in both; a negative value would appear in neither.
     */
    @Query("SELECT * FROM CALL_DETAILS WHERE direction = :missed OR (direction = :ingress AND billDuration = 0) ORDER BY CALLTIME DESC")
    fun getMissedCalls(missed: String = "Missed", ingress: String = "Ingress"): Flow<List<CallDetailEntity>>

    @Query("SELECT * FROM CALL_DETAILS WHERE direction = :direction ORDER BY CALLTIME DESC")
    fun getByDirection(direction: String): Flow<List<CallDetailEntity>>

    /**
     * With REPLACE, a row whose key conflicts with an existing one is deleted and the new row is
     * written, so insert acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(callDetail: CallDetailEntity)

    @Update
    suspend fun update(callDetail: CallDetailEntity)

    @Delete
    suspend fun delete(callDetail: CallDetailEntity)

    @Query("DELETE FROM CALL_DETAILS WHERE CALLID IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)

    @Query("DELETE FROM CALL_DETAILS")
    suspend fun deleteAll()
}
