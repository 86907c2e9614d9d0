/*
 * Walks the settings screen of MainActivity to its server settings, account and about entries.
 * registerAsStarted takes the next service intent the app queued, checks that it is a register
 * request and runs PortSipService on it by hand. It runs once after MainActivity's setup and again
 * after the server settings are saved, because saving queues a fresh registration. Navigation is
 * checked through the NavController's current destination; the two other screens are checked
 * through the intents MainActivity starts.
 */
package com.alverel.ipxdroid.ui.settings

import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.service.PortSipService
import com.alverel.ipxdroid.ui.about.AboutActivity
import com.alverel.ipxdroid.ui.login.AccountActivity
import com.alverel.ipxdroid.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private fun registerAsStarted() {
        // Returns null when nothing was queued, and reading action on it then fails the test.
        val intent = shadowOf(TestSupport.app()).nextStartedService
        assertEquals(PortSipService.ACTION_REGISTER, intent.action)
        Robolectric.buildService(PortSipService::class.java, intent).create().startCommand(0, 1)
        idle()
    }

    @Test
    fun settingsReachServerSettingsAccountAndAbout() {
        TestSupport.saveAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        registerAsStarted()
        shadowOf(main).clickMenuItem(R.id.nav_settings)
        idle()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        main.findViewById<TextView>(R.id.btnServerSettings).performClick()
        idle()
        // The tap moved the NavController to the server settings destination.
        assertEquals(R.id.nav_server_settings, nav.currentDestination?.id)

        val server = main.findViewById<EditText>(R.id.etSipServer)
        val port = main.findViewById<EditText>(R.id.etSipPort)
        // Both fields start from the account TestSupport saved.
        assertEquals("sip.pbx.example:5060", "${server.text}:${port.text}")
        // The padding checks that saving trims the host, as the saved value below shows.
        server.setText(" sip2.pbx.example ")
        port.setText("5070")
        // Cleared so the toast read next can only come from the save.
        ShadowToast.reset()
        main.findViewById<TextView>(R.id.btnSave).performClick()
        assertEquals("Saved, registering again", ShadowToast.getTextOfLatestToast())
        val saved = PreferencesManager(TestSupport.app()).getRegisterData()
        assertEquals("sip2.pbx.example:5070", "${saved.sipServer}:${saved.sipPort}")
        registerAsStarted()
        // After the second registration, the logged-in toast names the saved mobile number.
        assertEquals(main.getString(R.string.sip_logged_in, TestSupport.MOBILE), ShadowToast.getTextOfLatestToast())

        // Going back returns to the settings screen, where the account and about entries are.
        nav.popBackStack()
        idle()
        main.findViewById<TextView>(R.id.btnAccount).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<TextView>(R.id.btnAbout).performClick()
        val aboutIntent = shadowOf(main).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, aboutIntent.component?.className)
        // Built from the captured intent, the About screen shows the app name and version.
        val about = Robolectric.buildActivity(AboutActivity::class.java, aboutIntent).setup().get()
        assertEquals("IPX", about.findViewById<TextView>(R.id.tvAppName).text.toString())
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
