package com.alverel.ipxdroid

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.model.RegisterData
import com.alverel.ipxdroid.service.PortSipService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import webapi.WebApiStub

/** Shared steps of the tests: the app, its saved account, the stand-ins and the main looper. */
object TestSupport {
    /** The stand-in's account A1001 (stubs/webapi/directory.json), as LoginActivity saves it. */
    const val MOBILE = "886912345678"
    const val ACCOUNT = "A1001"
    const val EXTEN = "8001"

    fun app(): App = ApplicationProvider.getApplicationContext()

    fun saveAccount(): RegisterData {
        val data = RegisterData(
            imsi = "314159265358979", imei = "271828182845904", security = "161803398874989",
            accountId = ACCOUNT, companyName = "Example Trading Co.", subscriberId = "S2001",
            location = "Taipei", extenNo = EXTEN, extenType = "MOBILE", extenUser = "Lin Mei-Hua",
            sipUserName = MOBILE, sipServer = "sip.pbx.example", sipPort = "5060"
        )
        PreferencesManager(app()).saveRegisterData(data)
        return data
    }

    /** Starts the web-API stand-in once per JVM and puts its data back. */
    fun webApi() {
        WebApiStub.start()
        WebApiStub.reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until cond holds; network calls run on real IO threads. */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Creates PortSipService as Android would for this start intent and runs the command. */
    fun startService(action: String): PortSipService {
        val service = Robolectric.buildService(PortSipService::class.java, Intent(action))
            .create().startCommand(0, 1).get()
        idle()
        return service
    }
}
