package com.alverel.ipxdroid

import androidx.test.core.app.ApplicationProvider
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.RegisterData
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.ui.verify.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun withoutAccountTheAppStartsIntoLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun withAccountTheAppStartsIntoMain() {
        PreferencesManager(ApplicationProvider.getApplicationContext()).saveRegisterData(
            RegisterData(accountId = "A1", sipServer = "sip.pbx.example", sipUserName = "886912345678", extenNo = "8001")
        )
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(main.isFinishing)
        println("TITLE=" + main.title)
    }
}
