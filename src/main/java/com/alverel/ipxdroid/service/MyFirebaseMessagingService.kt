/*
 * Receives Firebase Cloud Messaging callbacks and turns them into app work. A refreshed token is
 * posted, with a freshly generated device code and the configured SIP user name, on a background
 * coroutine. An incoming message takes a partial wake lock, forwards every data entry as a string
 * extra to PortSipService, then posts one tap-to-open notification. Hilt fills both injected
 * fields before the callbacks run.
 */
package com.alverel.ipxdroid.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alverel.ipxdroid.R
import com.alverel.ipxdroid.data.local.PreferencesManager
import com.alverel.ipxdroid.data.repository.RemoteRepository
import com.alverel.ipxdroid.ui.main.MainActivity
import com.alverel.ipxdroid.utils.SecurityHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(FirebaseMessagingService::class)
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var remoteRepository: RemoteRepository

    private val serviceScope = CoroutineScope(Dispatchers.IO)

    companion object {
        private const val TAG = "FCMService"
    }

    /**
     * Only forwards the token; sendRegistrationToServer drops it when no SIP user is set.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "FCM Token refreshed: $token")

        // Send the new token to the registration server
        sendRegistrationToServer(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "FCM Message received from: ${remoteMessage.from}")
        Log.d(TAG, "FCM Data payload: ${remoteMessage.data}")
        Log.d(TAG, "FCM Notification payload: ${remoteMessage.notification?.body}")

        // Grab a WakeLock to keep CPU awake while starting VoIP service
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IPX:FcmPushWakeLock")
        // The 60000 ms timeout caps how long the CPU stays awake; after a successful start this
        // method does not release the lock, so the timeout ends it.
        wakeLock.acquire(60000L)
        Log.d(TAG, "FCM WakeLock acquired")

        val intent = Intent(this, PortSipService::class.java).apply {
            action = PortSipService.ACTION_PUSH_MESSAGE
            // Each data key becomes a string extra of the same name for PortSipService to read.
            remoteMessage.data.forEach { (key, value) ->
                putExtra(key, value)
            }
        }
        // If the start throws, the lock is released at once because no service will use it.
        try {
            ContextCompat.startForegroundService(this, intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start PortSipService: ${e.message}")
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }

        // Handle notification payload
        remoteMessage.notification?.let {
            showNotification(it.title, it.body)
        }

        // Handle data payload
        if (remoteMessage.data.isNotEmpty()) {
            // A notification payload was already shown above, so data only builds one when none
            // was sent. Example: data {caller=1001} gives title "Incoming Call" and body "1001".
            if (remoteMessage.notification == null) {
                val title = remoteMessage.data["title"] ?: "Incoming Call"
                val body = remoteMessage.data["body"] ?: remoteMessage.data["caller"] ?: ""
                showNotification(title, body)
            }
        }
    }

    private fun sendRegistrationToServer(token: String) {
        val registerData = preferencesManager.getRegisterData()
        if (registerData.sipUserName.isEmpty()) {
            return // Only register the token when a SIP user is configured
        }

        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        // Device code: "BCMF" + random IMSI/IMEI-like digits + their checksums + "01"
        val securityHelper = SecurityHelper()
        // Two 15-digit random strings, each with its SecurityHelper checksum, form the code, so it
        // differs on every refresh.
        val imsi = securityHelper.createRandomDigit(15)
        val imsiCheck = securityHelper.getCheckSumCode(imsi)
        val imei = securityHelper.createRandomDigit(15)
        val imeiCheck = securityHelper.getCheckSumCode(imei)
        val blackcatCode = "BCMF" + imsi + imei + imsiCheck + imeiCheck + "01"

        // "o" joins the Android ID and SDK level, e.g. "android <id> : 34".
        val queryParams = mapOf(
            "s" to blackcatCode,
            "d" to registerData.sipUserName, // SIP user name
            "b" to packageName, // Package name
            "t" to token, // New Push Token
            "o" to "android ${androidId} : ${Build.VERSION.SDK_INT}",
            "p" to "fcm"                 // Push type
        )

        // Fire-and-forget: this method returns before the post completes and checks no result.
        serviceScope.launch {
            val serviceUrl = "https://registry.example/api/reg?"
            remoteRepository.postData(serviceUrl, queryParams)
        }
    }

    private fun showNotification(title: String?, body: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code 0 with FLAG_ONE_SHOT means every notification shares one tap intent that
        // works once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = "fcm_default_channel"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ipx_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; recreating an existing channel ID leaves it unchanged,
        // so repeating this is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Push Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 makes each push replace the previous notification.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
