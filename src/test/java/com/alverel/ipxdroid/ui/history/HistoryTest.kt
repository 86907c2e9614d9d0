/*
 * Tests for call history. In the first test, calls are saved through PortSipService's
 * SaveCallRecord action. MainActivity then lists them per tab, deletes them in edit mode and calls
 * one back from a tap. The second test checks the CallDetail DAO queries on an in-memory Room
 * database, and the third checks HistoryViewModel's duration and date formatting. rowsAre reads
 * the number column of the laid-out rows and waits up to five seconds before asserting.
 */
package com.alverel.ipxdroid.ui.history

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.data.local.AppDatabase
import com.alverel.ipxdroid.data.local.entity.CallDetailEntity
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.main.MainActivity
import java.text.SimpleDateFormat
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val ctx = TestSupport.app()

    /** Saves a record as the in-call screen asks for it: SaveCallRecord sent to PortSipService. */
    private fun PortSipService.save(remote: String, direction: String, state: String, startTime: Long) =
        onStartCommand(Intent(ctx, PortSipService::class.java).setAction("PortSip.Droid.IPX.SaveCallRecord")
            .putExtra("remote", remote).putExtra("direction", direction).putExtra("state", state)
            .putExtra("startTime", startTime), 0, 1)

    /** A column of the visible rows; a hidden view reads as "". */
    private fun column(rv: RecyclerView, id: Int) = (0 until rv.childCount).map { i ->
        rv.getChildAt(i).findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    }

    private fun rowsAre(rv: RecyclerView, vararg numbers: String) {
        runCatching { TestSupport.waitUntil(5_000) { column(rv, R.id.tvNumber) == numbers.toList() } }
        assertEquals(numbers.toList(), column(rv, R.id.tvNumber))
    }

    @Test
    fun savedCallsListByTabAndAreDeletedAndCalledBack() {
        TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The service is started with the REGISTER action before any record is saved through it.
        val service = TestSupport.startService("PortSip.Droid.IPX.REGISTER")
        // 64,500 ms before now rounds to 65 s and is shown as 1 m 5 s. The incoming call at 29,500
        // ms shows as 30 s.
        val dialled = System.currentTimeMillis() - 64_500
        service.save("8002", "DialEgress", "CONNECTED", dialled)
        service.save("0911222333", "Ingress", "CONNECTED", System.currentTimeMillis() - 29_500)
        // An INCOMING state with a startTime of 0 is saved as a missed call, with no duration
        // shown.
        service.save("8003", "Ingress", "INCOMING", 0L)
        shadowOf(main).clickMenuItem(R.id.nav_history); TestSupport.idle()
        val rv = main.findViewById<RecyclerView>(R.id.rvHistory)
        // The newest record is listed first, so the save order is reversed.
        rowsAre(rv, "8003", "0911222333", "8002")
        assertEquals(listOf(R.string.str_missedcall, R.string.str_call_incoming, R.string.str_call_outgoing).map(ctx::getString),
            column(rv, R.id.tvStatus))
        assertEquals(listOf("", ctx.getString(R.string.str_duration_s, 30), ctx.getString(R.string.str_duration_ms, 1, 5)),
            column(rv, R.id.tvDuration))
        // The stored start time uses this pattern, and the row shows formatDate's form of it.
        val started = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dialled)
        assertEquals(HistoryViewModel.formatDate(ctx, started), column(rv, R.id.tvDate)[2])

        fun tab(id: Int) = main.findViewById<View>(id).performClick()
        tab(R.id.rbOutgoing); rowsAre(rv, "8002")
        tab(R.id.rbIncoming); rowsAre(rv, "0911222333")
        tab(R.id.rbMissed); rowsAre(rv, "8003")
        tab(R.id.rbAll); rowsAre(rv, "8003", "0911222333", "8002")

        // Edit mode: nothing selected gives the hint; select all, then clear; a row tap selects it.
        val delete = main.findViewById<View>(R.id.btnDelete)
        val selectAll = main.findViewById<View>(R.id.btnSelectAll)
        fun checked() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<CheckBox>(R.id.cbSelect).isChecked }
        // The first delete click enters edit mode and reveals select-all. The second click, with
        // nothing selected, only shows the alert_msg_delete toast.
        delete.performClick(); TestSupport.idle()
        assertEquals(View.VISIBLE, selectAll.visibility)
        delete.performClick(); TestSupport.idle()
        assertEquals(ctx.getString(R.string.alert_msg_delete), ShadowToast.getTextOfLatestToast())
        // Select-all toggles: the first click checks every row and the second clears them all.
        selectAll.performClick(); TestSupport.idle()
        assertEquals(listOf(true, true, true), checked())
        selectAll.performClick(); TestSupport.idle()
        assertEquals(listOf(false, false, false), checked())
        // In edit mode, a row tap toggles that row's checkbox instead of calling.
        rv.getChildAt(0).performClick(); TestSupport.idle()
        assertEquals(listOf(true, false, false), checked())
        delete.performClick(); TestSupport.idle()
        // Confirming deletes the checked 8003 and leaves edit mode, which hides select-all again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rowsAre(rv, "0911222333", "8002")
        assertEquals(View.GONE, selectAll.visibility)

        // Out of edit mode a row tap calls that number back.
        rv.getChildAt(0).performClick()
        val entry = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentBackStackEntry!!
        assertEquals(R.id.nav_in_call, entry.destination.id)
        assertEquals("0911222333", entry.arguments?.getString("CallNo"))
        assertEquals("DialEgress", entry.arguments?.getString("CallDirection"))
    }

    @Test
    fun filterQueriesFollowTheAdapterAndDeleteByIds() = runBlocking {
        // The in-memory database is separate from the one the app uses, so the rows here do not
        // mix with the first test's records.
        val dao = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build().callDetailDao()
        // Each row's telephone is its index, and its callDateTime falls on day index + 1, so a
        // higher index means a later call.
        listOf("Egress" to 10, "DialEgress" to 0, "Ingress" to 5, "Ingress" to 0, "Missed" to 0, "Other" to 3)
            .forEachIndexed { i, (direction, seconds) ->
                dao.insert(CallDetailEntity(line = 0, direction = direction, telephone = "$i",
                    callDateTime = "2024-01-0${i + 1} 10:00:00", startDateTime = "", disconnectDateTime = "",
                    billDuration = seconds, disPosition = ""))
            }
        suspend fun numbers(query: kotlinx.coroutines.flow.Flow<List<CallDetailEntity>>) = query.first().map { it.telephone }
        // getAll orders by callDateTime, newest first.
        assertEquals(listOf("5", "4", "3", "2", "1", "0"), numbers(dao.getAll()))
        // Both Egress and DialEgress count as outgoing, whatever the duration.
        assertEquals(listOf("1", "0"), numbers(dao.getOutgoingCalls()))
        // An Ingress call counts as incoming only with a duration above zero.
        assertEquals(listOf("2"), numbers(dao.getIncomingCalls()))
        // Ingress with zero seconds counts as missed alongside "Missed". "Other" falls under no
        // tab except the full list.
        assertEquals(listOf("4", "3"), numbers(dao.getMissedCalls()))

        // The extra id 999 matches no row and is ignored without error.
        dao.deleteByIds(dao.getAll().first().filter { it.telephone == "0" || it.telephone == "3" }.map { it.id } + 999)
        assertEquals(listOf("5", "4", "2", "1"), numbers(dao.getAll()))
    }

    @Test
    fun durationAndDateFormats() {
        fun duration(seconds: Int) = HistoryViewModel.formatDuration(ctx, seconds)
        // 3725 s is 1 h 2 min 5 s.
        assertEquals(ctx.getString(R.string.str_duration_hms, 1, 2, 5), duration(3725))
        // A whole hour still uses the hours form, with zero minutes and seconds.
        assertEquals(ctx.getString(R.string.str_duration_hms, 1, 0, 0), duration(3600))
        assertEquals(ctx.getString(R.string.str_duration_ms, 1, 0), duration(60))
        assertEquals(ctx.getString(R.string.str_duration_s, 59), duration(59))
        // Zero and negative durations give an empty string, which the list hides.
        assertEquals(listOf("", ""), listOf(duration(0), duration(-3)))

        fun date(text: String) = HistoryViewModel.formatDate(ctx, text)
        val today = LocalDate.now()
        // Today's date gives the today label and HH:mm, with the seconds dropped.
        assertEquals(ctx.getString(R.string.str_date_today) + " 09:05", date("$today 09:05:33"))
        // A slash-separated date for yesterday is read just like a dashed one.
        assertEquals(ctx.getString(R.string.str_date_yesterday) + " 23:59",
            date(today.minusDays(1).toString().replace('-', '/') + " 23:59:00"))
        // Older dates are shown with dashes and minutes, whichever separator they were stored
        // with.
        assertEquals("2023-03-04 12:00", date("2023/03/04 12:00:00"))
        assertEquals("2023-03-04", date("2023-03-04"))
        // A date that is not zero-padded is returned unchanged, and an empty string stays empty.
        assertEquals(listOf("2023-3-4", ""), listOf(date("2023-3-4"), date("")))
    }
}
