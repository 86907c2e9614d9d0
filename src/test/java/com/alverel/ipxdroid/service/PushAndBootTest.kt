/*
 * Covers the entry points outside the app's screens: MyFirebaseMessagingService's token and
 * message callbacks, and the boot broadcast. runStartedService takes the next service start the
 * app queued, checks its action, runs it on a fresh PortSipService and reports whether it
 * registered. pushNotifications renders each notification on fcm_default_channel as "title: text"
 * so a test can compare the whole list at once.
 */
package com.alverel.ipxdroid.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.alverel.ipxdroid.TestSupport
import com.alverel.ipxdroid.TestSupport.idle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webapi.WebApiStub

@RunWith(RobolectricTestRunner::class)
class PushAndBootTest {

    private val app = TestSupport.app()

    /** Runs the service start the app asked for and tells whether it registered. */
    private fun runStartedService(action: String): Boolean {
        val intent = shadowOf(app).nextStartedService
        assertEquals(action, intent?.action)
        val service = Robolectric.buildService(PortSipService::class.java, intent).create().startCommand(0, 1).get()
        idle()
        return service.callManager.isRegistered
    }

    /** Title and text of the push notifications shown. */
    private fun pushNotifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .filter { it.channelId == "fcm_default_channel" }
        .map { "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getString(Notification.EXTRA_TEXT)}" }

    /**
     * RemoteMessage reads its data from a Bundle of strings, so keys such as "gcm.n.title" act as
     * FCM's notification fields.
     */
    private fun push(vararg fields: Pair<String, String>) = RemoteMessage(Bundle().apply {
        fields.forEach { (key, value) -> putString(key, value) }
    })

    @Test
    fun newTokenIsRegisteredOnlyWithASipUser() {
        TestSupport.webApi()
        val fcm = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // No account is saved yet, so this token is expected never to reach the web API.
        fcm.onNewToken("token-before-login")
        TestSupport.saveAccount()
        fcm.onNewToken("token-1")
        // The token is sent off the main thread, so the test polls until the web API has recorded
        // one.
        TestSupport.waitUntil { WebApiStub.registeredTokens().isNotEmpty() }
        assertEquals(listOf("token-1"), WebApiStub.registeredTokens())
    }

    @Test
    fun aPushWakesTheServiceAndShowsOneNotification() {
        TestSupport.saveAccount()
        val fcm = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        fcm.onMessageReceived(push("caller" to "8002"))
        // peek leaves the intent queued, so runStartedService can still take it.
        val intent = shadowOf(app).peekNextStartedService()
        assertEquals("8002", intent.getStringExtra("caller"))
        assertTrue(runStartedService(PortSipService.ACTION_PUSH_MESSAGE))
        assertEquals(listOf("Incoming Call: 8002"), pushNotifications())

        fcm.onMessageReceived(push("title" to "Missed", "body" to "8003 called", "caller" to "8003"))
        // A message with its own title and body shows them instead of the incoming-call text, and
        // the list still holds one entry, so the new notification replaces the old one.
        assertEquals(listOf("Missed: 8003 called"), pushNotifications())
        // With "gcm.n.e" set, the gcm.n title and body win over the plain "title" key.
        fcm.onMessageReceived(push("gcm.n.e" to "1", "gcm.n.title" to "IPX", "gcm.n.body" to "Call", "title" to "Missed"))
        assertEquals(listOf("IPX: Call"), pushNotifications())
    }

    @Test
    fun bootStartsTheRegistration() {
        TestSupport.saveAccount()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertTrue(runStartedService(PortSipService.ACTION_REGISTER))
        BootReceiver().onReceive(app, Intent("android.intent.action.QUICKBOOT_POWERON"))
        assertEquals(PortSipService.ACTION_REGISTER, shadowOf(app).nextStartedService.action)
        // LOCKED_BOOT_COMPLETED must start nothing, unlike the two boot actions above.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedService)
    }
}
