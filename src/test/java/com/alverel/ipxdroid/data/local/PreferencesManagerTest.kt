/*
 * Checks PreferencesManager against Robolectric's preferences. An empty store reads back as a
 * default RegisterData. A saved record reads back equal except for sipPassword, which comes out
 * empty when imsi or the extension is blank. isConfigured turns on four fields only.
 */
package com.alverel.ipxdroid.data.local

import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.data.model.RegisterData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesManagerTest {

    private val prefs = PreferencesManager(TestSupport.app())

    @Test
    fun registerDataRoundTripWithBuiltPassword() {
        // Nothing has been saved yet, so every field reads back as RegisterData's default.
        assertEquals(RegisterData(), prefs.getRegisterData())
        val data = TestSupport.saveAccount().copy(
            sipRefreshInterval = 120, sipTransType = 1, sipSrtpType = 2, userDomain = "pbx.example",
            userAuthName = "auth8001", stunServer = "stun.pbx.example", stunPort = "3479",
            permissionContacts = 0, doNotDisturb = 1, sipPassword = "not stored"
        )
        prefs.saveRegisterData(data)
        // imsi, imei, security, each keyed by the extension
        assertEquals(data.copy(sipPassword = "1196@7888-6839."), prefs.getRegisterData())
        // Blanking only imsi, or only the extension, must leave an empty password rather than an
        // error.
        prefs.saveRegisterData(data.copy(imsi = ""))
        assertEquals("", prefs.getRegisterData().sipPassword)
        prefs.saveRegisterData(data.copy(extenNo = ""))
        assertEquals("", prefs.getRegisterData().sipPassword)
    }

    @Test
    fun configuredNeedsAccountServerUserAndExtension() {
        assertFalse(prefs.isConfigured())
        val data = TestSupport.saveAccount()
        assertTrue(prefs.isConfigured())
        // Blanking any one of account id, SIP server, SIP user name or extension makes the account
        // unconfigured.
        for (blank in listOf(data.copy(accountId = ""), data.copy(sipServer = ""), data.copy(sipUserName = ""),
            data.copy(extenNo = ""))) {
            prefs.saveRegisterData(blank)
            assertFalse(prefs.isConfigured())
        }
        // Fields outside those four may be blank and the account still counts as configured.
        prefs.saveRegisterData(data.copy(companyName = "", imsi = "", sipPort = ""))
        assertTrue(prefs.isConfigured())
    }
}
