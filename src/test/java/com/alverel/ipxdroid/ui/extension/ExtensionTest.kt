/*
 * Tests for the extension directory. The first test drives MainActivity against
 * TestSupport.webApi() through loading, department and text filtering, calling, the SipExten.txt
 * cache, syncing and an account the server rejects. The second checks
 * ExtensionStatus.fromImageSource and the icon that ExtensionAdapter binds for each status. The
 * third builds ExtensionViewModel on an IpxApi that returns one fixed reply and checks
 * departments, filtering and load errors. listIs reads the adapter's submitted list, so it does
 * not depend on which rows are laid out.
 */
package com.alverel.ipxdroid.ui.extension

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.R.drawable.*
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.Extension
import com.alverel.ipxdroid.data.model.ExtensionStatus
import com.alverel.ipxdroid.data.model.ExtensionStatus.*
import com.alverel.ipxdroid.data.remote.IpxApi
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.ui.main.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExtensionTest {
    private val ctx = TestSupport.app()

    private fun numbers(rv: RecyclerView) = (rv.adapter as ExtensionAdapter).currentList.map { it.number }

    /**
     * Waits up to five seconds and swallows the timeout, so assertEquals can report the actual
     * list when it differs.
     */
    private fun listIs(rv: RecyclerView, vararg expected: String) {
        runCatching { TestSupport.waitUntil(5_000) { numbers(rv) == expected.toList() } }
        assertEquals(expected.toList(), numbers(rv))
    }

    @Test
    fun directoryLoadsFiltersCallsUsesCacheSyncsAndShowsErrors() {
        TestSupport.webApi()
        val account = TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val calls = mutableListOf<String?>()
        // Records the CallNo argument of every navigation to the in-call screen, whether it comes
        // from a call button or a row tap.
        nav.addOnDestinationChangedListener { _, dest, args -> if (dest.id == R.id.nav_in_call) calls += args?.getString("CallNo") }
        shadowOf(main).clickMenuItem(R.id.nav_extension); TestSupport.idle()
        val rv = main.findViewById<RecyclerView>(R.id.rvExtensions)
        listIs(rv, "8001", "8002", "8003", "8101", "8102", "8103", "8201")
        TestSupport.waitUntil { rv.childCount > 0 }
        val row = rv.getChildAt(0)
        assertEquals(listOf("8001", "Lin Mei-Hua", "Sales"),
            listOf(R.id.tvNumber, R.id.tvName, R.id.tvDepartment).map { row.findViewById<TextView>(it).text.toString() })
        // The online smartphone resource is loaded as a BitmapDrawable.
        val icon = row.findViewById<ImageView>(R.id.ivStatus).drawable
        assertEquals(ic_smartphone_online, shadowOf(icon).createdFromResId)
        assertTrue(icon is BitmapDrawable)

        val spinner = main.findViewById<Spinner>(R.id.spDepartment)
        // The all-departments label comes first, followed by the department names in alphabetical
        // order.
        assertEquals(listOf(ctx.getString(R.string.ext_all_departments), "Admin", "Sales", "Support"),
            (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Position 3 is "Support", which keeps 8101 to 8103.
        spinner.setSelection(3)
        listIs(rv, "8101", "8102", "8103")
        val search = main.findViewById<EditText>(R.id.etSearch)
        // The text search applies within the selected department: "LIU" narrows the three rows to
        // 8102.
        search.setText("LIU")
        listIs(rv, "8102")
        // Clearing the query restores the department's rows and keeps the department selection.
        search.setText("")
        listIs(rv, "8101", "8102", "8103")
        TestSupport.waitUntil { rv.childCount == 3 }
        // The call button on the first row and a tap on the second row each navigate to the
        // in-call screen.
        rv.getChildAt(0).findViewById<View>(R.id.btnCall).performClick()
        rv.getChildAt(1).performClick()
        assertEquals(listOf("8101", "8102"), calls)

        // A cached directory is shown without asking the server; sync asks it and rewrites the cache.
        val cache = File(ctx.filesDir, "SipExten.txt")
        // The cache holds details as a plain JSON array with a single extension.
        cache.writeText("""{"c":"0","details":[{"pbx_exten":"7001","exten_user":"Cache Only","dept_name":"Ops"}]}""")
        // Reopening the screen reads the cache, so only 7001 is listed even though the server has
        // seven extensions.
        shadowOf(main).clickMenuItem(R.id.nav_extension); TestSupport.idle()
        val cached = main.findViewById<RecyclerView>(R.id.rvExtensions)
        TestSupport.waitUntil { main.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        listIs(cached, "7001")
        // The chosen department is gone after the sync: all departments are shown again.
        val depts = main.findViewById<Spinner>(R.id.spDepartment)
        // Index 1 is "Ops", the only department in the cached directory.
        depts.setSelection(1)
        listIs(cached, "7001")
        // Sync asks the server, replaces the list, returns the spinner to position 0 and writes
        // the server reply into the cache file.
        main.findViewById<View>(R.id.btnSync).performClick()
        listIs(cached, "8001", "8002", "8003", "8101", "8102", "8103", "8201")
        assertEquals(0, depts.selectedItemPosition)
        assertTrue(cache.readText().contains("Lin Mei-Hua"))

        // The server's error is shown and the list stays.
        PreferencesManager(ctx).saveRegisterData(account.copy(accountId = "A9999"))
        // Reopening after the sync shows the cached seven rows, and a failing sync only raises the
        // toast.
        shadowOf(main).clickMenuItem(R.id.nav_extension); TestSupport.idle()
        main.findViewById<View>(R.id.btnSync).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Unknown account" }
        assertEquals(7, numbers(main.findViewById(R.id.rvExtensions)).size)
    }

    @Test
    fun statusFromImageSourceAndAdapterIconFallback() {
        // Exact names, then the fallback by device word and status (busy counts as online), then the default.
        val cases = listOf(
            Triple("smart_phone_on.png", ONLINE, ic_smartphone_online),
            Triple("telephone.png", OFFLINE, ic_telephone_offline),
            Triple("telephone_red.png", BUSY, ic_telephone_online),
            Triple("telephone_yellow.png", AWAY, ic_telephone_offline),
            Triple("computer_busy.png", BUSY, ic_computer_online),
            Triple("computer_away.png", AWAY, ic_computer_offline),
            Triple("smart_phone_busy.png", BUSY, ic_smartphone_online),
            Triple("smart_phone_away.png", AWAY, ic_smartphone_offline),
            Triple("Computer_On.png", UNKNOWN, ic_telephone_offline)
        )
        assertEquals(UNKNOWN, ExtensionStatus.fromImageSource(null))
        // The click handler is a no-op, because only binding is checked.
        val adapter = ExtensionAdapter {}
        val parent = FrameLayout(ctx)
        for ((source, status, icon) in cases) {
            assertEquals(source, status, ExtensionStatus.fromImageSource(source))
            // A fresh holder is created for each case, so no earlier bind can leave an icon
            // behind.
            val holder = adapter.onCreateViewHolder(parent, 0)
            holder.bind(Extension(id = "1", name = "A", number = "1", imageSource = source, status = status))
            assertEquals(source, icon, shadowOf(holder.itemView.findViewById<ImageView>(R.id.ivStatus).drawable).createdFromResId)
        }
    }

    /**
     * Both postData and postJson return the same reply, whichever one the repository calls.
     */
    private fun viewModel(reply: String) = ExtensionViewModel(RemoteRepository(object : IpxApi {
        override suspend fun postData(url: String, params: Map<String, String>) = reply
        override suspend fun postJson(url: String, params: Map<String, Any>) = reply
    }), PreferencesManager(ctx), ctx)

    @Test
    fun departmentsAndFilterAndLoadErrors() {
        // The rows are quoted with escaped quotes, so the array can sit inside the details string
        // and be double-encoded. 8002 has a blank department.
        val rows = listOf("8001" to "Sales", "8002" to "", "8003" to "Admin", "8004" to "Sales")
            .joinToString(",") { (n, d) -> """{\"pbx_exten\":\"$n\",\"exten_user\":\"User$n\",\"dept_name\":\"$d\"}""" }
        val vm = viewModel("""{"c":"0","details":"[$rows]"}""")
        vm.loadExtensions("A1", forceRefresh = true)
        val all = ctx.getString(R.string.ext_all_departments)
        TestSupport.waitUntil { vm.departments.value.size > 1 }
        // The blank department is left out of the spinner, so only Admin and Sales follow the all
        // label.
        assertEquals(listOf(all, "Admin", "Sales"), vm.departments.value)
        fun shown(dept: String, query: String): List<String> {
            vm.setSelectedDepartment(dept); vm.setSearchQuery(query); TestSupport.idle()
            return vm.extensions.value.map { it.number }
        }
        // Choosing the all label lists every row, including 8002 with no department.
        assertEquals(listOf("8001", "8002", "8003", "8004"), shown(all, ""))
        assertEquals(listOf("8001", "8004"), shown("Sales", ""))
        // The department filter and the query combine. "user8004" matches the name User8004
        // without regard to case.
        assertEquals(listOf("8004"), shown("Sales", "user8004"))
        // "ADM" matches 8003 only through its department name, since neither its number nor its
        // name contains it.
        assertEquals(listOf("8003"), shown(all, "ADM"))
        // "002" appears in both the number and the name of 8002, and in no other row.
        assertEquals(listOf("8002"), shown(all, "002"))

        // The errors are compared as prefixes. The parse error is formatted with an empty
        // argument, and the real message may carry more text after it.
        for ((reply, error) in listOf(
            """{"c":"1","e":"Busy"}""" to "Busy",
            """{"c":"1"}""" to ctx.getString(R.string.ext_unknown_error),
            "Error: timeout" to "Error: timeout",
            "{not json" to ctx.getString(R.string.ext_parse_error, "")
        )) {
            val failing = viewModel(reply)
            failing.loadExtensions("A1", forceRefresh = true)
            // Each failing load is waited on until its error message is set.
            TestSupport.waitUntil { failing.errorMessage.value != null }
            assertTrue(reply, failing.errorMessage.value!!.startsWith(error))
        }
    }
}
