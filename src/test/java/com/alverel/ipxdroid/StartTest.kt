/*
 * Checks where the app starts, running MainActivity through Robolectric. With no saved account it
 * finishes and starts LoginActivity. With an account saved by TestSupport it stays open, takes its
 * title from the extension, opens on the dial pad and routes each options-menu item to the
 * destination with the same id. The second test then runs the register service start that
 * MainActivity queued and reads each outcome from the latest toast.
 */
package com.alverel.ipxdroid

import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.main.MainViewModel
import com.alverel.ipxdroid.ui.verify.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun withoutAccountTheAppStartsIntoLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() runs create through resume, yet the activity must already be finishing, with the
        // LoginActivity start left queued on its shadow.
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun withAccountTheAppStartsIntoMain() {
        TestSupport.saveAccount()
        TestSupport.webApi()
        // Only create() runs here, so the view model's first state can be read before start and
        // resume move it on.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val main = controller.get()
        val model = ViewModelProvider(main)[MainViewModel::class.java]
        assertEquals(MainViewModel.MainUiState.TitleUpdated("IPX - ${TestSupport.MOBILE}"), model.uiState.value)
        controller.start().postCreate(null).resume().visible()
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.str_dial) + " - " + main.getString(R.string.str_extenno) + TestSupport.EXTEN, main.title)

        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertEquals(R.id.nav_dialpad, nav.currentDestination?.id)
        val menu = PopupMenu(main, null).menu
        assertTrue(main.onCreateOptionsMenu(menu))
        assertEquals(7, menu.size())
        // Each menu item id doubles as a navigation destination id; idle() lets the navigation run
        // before the check, and the item title labels a failing assertion.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            assertTrue(main.onOptionsItemSelected(item))
            TestSupport.idle()
            assertEquals("${item.title}", item.itemId, nav.currentDestination?.id)
        }

        // The REGISTER start, run as Android would; the engine's answer reaches the user as a toast.
        val start = shadowOf(main).nextStartedService
        assertEquals(PortSipService::class.java.name, start.component?.className)
        assertEquals("PortSip.Droid.IPX.REGISTER", start.action)
        TestSupport.startService(start.action!!)
        assertEquals(main.getString(R.string.sip_logged_in, TestSupport.MOBILE), ShadowToast.getTextOfLatestToast())
        val prefs = PreferencesManager(main)
        // "x" is not a number, and the expected failure text names port 0 for it.
        prefs.saveRegisterData(prefs.getRegisterData().copy(sipPort = "x"))
        TestSupport.startService(start.action!!)
        assertEquals(main.getString(R.string.sip_login_failed, "Invalid SIP server port 0"), ShadowToast.getTextOfLatestToast())
    }
}
