/*
 * Tests for the console screen, run under Robolectric. The first test drives MainActivity after
 * TestSupport.webApi(): it opens the console from the menu, toggles the DND and GSM switches and
 * answers their dialogs, then refreshes. The other tests build ConsoleViewModel directly around
 * Api, a small IpxApi whose postJson returns fixed JSON, and read the ui state it settles into. d
 * and info build those replies, and run waits for isLoading to turn false so that each assertion
 * sees a finished load.
 */
package com.alverel.ipxdroid.ui.console

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.DeviceType
import com.alverel.ipxdroid.data.model.ForwardExtension
import com.alverel.ipxdroid.data.remote.IpxApi
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.ui.main.MainActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webapi.WebApiStub

@RunWith(RobolectricTestRunner::class)
class ConsoleTest {
    private val ctx = TestSupport.app()

    @Test
    fun consoleShowsInfoSwitchesDndAndGsmRefreshesAndShowsErrors() {
        // Called before the activity is built, so the activity's first fetch already goes through
        // it.
        TestSupport.webApi()
        val account = TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the progress bar through settle. Calling open again is how the test sees a
        // fresh fetch of the console info.
        fun open() = shadowOf(main).clickMenuItem(R.id.nav_console).also { settle(main) }
        // Always in the order [DND, GSM], which every list comparison below relies on.
        fun switches() = listOf(R.id.switchDnd, R.id.switchGsm).map { main.findViewById<SwitchCompat>(it).isChecked }
        fun click(id: Int) = main.findViewById<View>(id).performClick().also { settle(main) }
        open()
        assertEquals(ctx.getString(R.string.str_title_cf_2), main.findViewById<TextView>(R.id.tvForwardMode).text)
        assertEquals(listOf(false, false), switches())
        val rv = main.findViewById<RecyclerView>(R.id.rvForwardExtensions)
        // Rows are bound after the fetch completes, so the test waits for both children before
        // reading them.
        TestSupport.waitUntil { rv.childCount == 2 }
        fun text(row: Int, id: Int) = rv.getChildAt(row).findViewById<TextView>(id).text.toString()
        // text1 joins the name and the extension number with two spaces.
        assertEquals(listOf("Lin Mei-Hua  8001", "Chen Wei  8002"), (0..1).map { text(it, android.R.id.text1) })
        // text2 joins the status string and the device string with ", ". Here the second row is
        // offline and on a fixed phone.
        assertEquals(ctx.getString(R.string.screen_offline) + ", " + ctx.getString(R.string.screen_device_fixed_phone),
            text(1, android.R.id.text2))
        // Loading the console also saves the server list to preferences as a side effect.
        assertEquals(listOf("sip.pbx.example", "sip2.pbx.example"), PreferencesManager(ctx).getKamailioServers())

        // DND on asks first: Cancel unchecks and sends nothing, OK sends it; GSM is sent at once.
        click(R.id.switchDnd)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancel sends no request, so the test only drains the looper instead of waiting on the
        // progress bar.
        TestSupport.idle()
        assertEquals(listOf(false, false), switches())
        click(R.id.switchDnd)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(main)
        // A successful setting is confirmed with the result_msg_setting toast.
        assertEquals(ctx.getString(R.string.result_msg_setting), ShadowToast.getTextOfLatestToast())
        click(R.id.switchGsm)
        // Reopening refetches, so both switches now show what the server reports rather than their
        // local state.
        open()
        assertEquals(listOf(true, true), switches())

        // DND off is sent without asking; the next fetch shows what the stand-in stored.
        val dialogs = ShadowDialog.getShownDialogs().size
        click(R.id.switchDnd)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        open()
        assertEquals(listOf(false, true), switches())
        // After the reset, btnRefresh shows both flags off. This proves the refresh fetches again
        // instead of keeping the switch states.
        WebApiStub.reset()
        click(R.id.btnRefresh)
        assertEquals(listOf(false, false), switches())

        // With a different account id, the refresh fails and the server's error text appears as a
        // toast.
        PreferencesManager(ctx).saveRegisterData(account.copy(accountId = "A9999"))
        click(R.id.btnRefresh)
        assertEquals("Unknown account", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The safe call makes a missing progressBar read as not GONE, so the wait continues until the
     * view exists and is hidden.
     */
    private fun settle(main: MainActivity) =
        TestSupport.waitUntil { main.findViewById<View>(R.id.progressBar)?.visibility == View.GONE }

    /**
     * Returns data for URLs ending in "data?" and info for every other postJson. postData always
     * returns "".
     */
    private class Api(val info: String, val data: String = "") : IpxApi {
        override suspend fun postData(url: String, params: Map<String, String>) = ""
        override suspend fun postJson(url: String, params: Map<String, Any>) = if (url.endsWith("data?")) data else info
    }

    /**
     * Uses a fresh RemoteRepository and PreferencesManager on the shared context. The default
     * action is fetchInfo. The non-null read assumes the load has set a state by the time
     * isLoading is false.
     */
    private fun run(api: Api, action: ConsoleViewModel.() -> Unit = { fetchInfo() }): ConsoleViewModel.ConsoleUiState {
        val vm = ConsoleViewModel(RemoteRepository(api), PreferencesManager(ctx))
        vm.action()
        TestSupport.waitUntil { vm.uiState.value?.isLoading == false }
        return vm.uiState.value!!
    }

    /**
     * Numbers the fields from f1. For example, d("info", "1", "0") gives {t=info, f1=1, f2=0}.
     */
    private fun d(t: String, vararg f: String) = mapOf("t" to t) + f.mapIndexed { i, v -> "f${i + 1}" to v }

    /**
     * details is serialised to a JSON string and then embedded in the outer JSON, so the reply
     * carries it double-encoded.
     */
    private fun info(vararg details: Map<String, String>, w: String = "info") =
        Gson().toJson(mapOf("c" to "0", "w" to w, "e" to "w=1", "details" to Gson().toJson(details)))

    @Test
    fun forwardModeRules() {
        // The forward row puts flag1 in f1, flag2 in f3, num2 in f8 and num3 in f9. The info row
        // puts ring in f1.
        fun mode(ring: String, flag1: String, flag2: String, num2: String, num3: String) = run(Api(info(
            d("info", ring, "0"), d("forward", flag1, "", flag2, "", "", "", "", num2, num3))))
        assertEquals("cf_1", mode("1", "1", "0", "", "").forwardModeText)
        assertEquals("cf_2", mode("0", "1", "0", "0911", "").forwardModeText)
        val cf3 = mode("0", "1", "2", "0911", "")
        assertEquals("cf_3", cf3.forwardModeText)
        // In cf_3, the forward number in f8 becomes the single forward extension.
        assertEquals(listOf("0911"), cf3.forwardExtensions.map { it.number })
        // With f8 blank, the same flags give an empty extension list rather than a blank entry.
        assertEquals(emptyList<ForwardExtension>(), mode("0", "1", "2", "", "").forwardExtensions)
        assertEquals("cf_4", mode("0", "0", "2", "", "").forwardModeText)
        assertEquals("cf_5", mode("0", "0", "0", "", "0922").forwardModeText)
    }

    @Test
    fun infoAndDataResponsesAndKamailioServers() {
        // Exten rows carry the id in f4, the type in f5, the status in f6, the name in f7, the
        // number in f8 and the device in f9. The info row sets f2 and f5 to "1".
        val ok = run(Api(info(
            d("info", "0", "1", "", "", "1"),
            d("exten", "", "", "", "c1", "MOBILE", "", "A", "1", "SoftPhone"),
            d("exten", "", "", "", "c2", "SIP", "OFFLINE", "B", "2", "SoftPhone"),
            d("exten", "", "", "", "c3", "SIP", "", "C", "3", "Desk"),
            d("kamailio", " k1 ", "k1", "", "k2|k3"))))
        assertEquals(listOf(true, true), listOf(ok.isDndEnabled, ok.isGsmEnabled))
        // Only f6 = "OFFLINE" marks a row offline; a blank status counts as online. The first
        // row's type MOBILE yields DeviceType.MOBILE even though f9 says SoftPhone. Otherwise
        // "SoftPhone" maps to SOFT_PHONE and "Desk" maps to FIXED_PHONE.
        assertEquals(listOf(
            ForwardExtension("A", "1", "c1", "MOBILE", true, DeviceType.MOBILE),
            ForwardExtension("B", "2", "c2", "SIP", false, DeviceType.SOFT_PHONE),
            ForwardExtension("C", "3", "c3", "SIP", true, DeviceType.FIXED_PHONE)), ok.forwardExtensions)
        // " k1 ", "k1", "" and "k2|k3" become k1, k2, k3. Names are trimmed, blanks dropped, pipe
        // lists split and duplicates removed.
        assertEquals(listOf("k1", "k2", "k3"), PreferencesManager(ctx).getKamailioServers())
        run(Api(info(d("info", "0"), d("kamailio", " ", ""))))
        // A kamailio row with only blank fields leaves the saved servers unchanged.
        assertEquals(listOf("k1", "k2", "k3"), PreferencesManager(ctx).getKamailioServers())
        // Details sent as an array read the same, blank fields and spaced names included.
        val array = Gson().toJson(mapOf("c" to "0", "w" to "info", "e" to "w=1",
            "details" to listOf(d("exten", "", "", "", "c4", "SIP", "", "Chen Wei", "8002", "Desk"))))
        assertEquals(listOf(ForwardExtension("Chen Wei", "8002", "c4", "SIP", true, DeviceType.FIXED_PHONE)),
            run(Api(array)).forwardExtensions)

        // Each pair is a reply and the error it must produce. An empty details array gives
        // EMPTY_DETAILS. c=1 gives its e text, or "Unknown error" when e is absent. A non-JSON
        // reply is passed through unchanged. A w other than "info" gives the "Unexpected response"
        // text with w and e.
        for ((reply, error) in listOf(
            info() to "EMPTY_DETAILS",
            """{"c":"1","e":"Busy"}""" to "Busy",
            """{"c":"1"}""" to "Unknown error",
            "Error: timeout" to "Error: timeout",
            info(d("info"), w = "data") to "Unexpected response: w=data, e=w=1"
        )) assertEquals(reply, error, run(Api(reply)).error)

        // A data update that succeeds fetches the info again; a refused one shows the server's text.
        val updated = run(Api(info(d("info", "0", "1")), """{"c":"0","w":"data","e":"w=1|1"}""")) { updateDnd(true) }
        assertTrue(updated.isDndEnabled)
        // A refused GSM update surfaces the e text of the data reply as the error.
        assertEquals("No", run(Api(info(d("info")), """{"c":"1","e":"No"}""")) { updateGsm(true) }.error)
    }
}
